/*
 * Shows a merchant's header block (address, rebate percentage, rebate type and logo) as a
 * full-width row for a RecyclerView. The constructor inflates the layout and finds the child views
 * once. update fills them from a Merchant and can be called again with another one. The merchant
 * from the previous call is kept so that the logo is requested again only when its file name
 * changes. The nested ViewHolder wraps one instance for an adapter.
 */
package com.valtavio.consumer.features.merchants.views.headerviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.valtavio.consumer.R;
import com.valtavio.consumer.features.merchants.models.Merchant;
import com.valtavio.consumer.features.merchants.views.RebateTypeView;
import com.valtavio.consumer.utilities.GlideApp;
import com.valtavio.consumer.utilities.UiUtils;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class MerchantMainHeaderView extends ConstraintLayout {

    /**
     * Merchant from the most recent update call; it is null until update first runs, so the first
     * call always loads the logo.
     */
    public Merchant merchant;
    public TextView addressTextView;
    public ImageView logoImageView;
    public TextView rebateTextView;
    public RebateTypeView rebateTypeView;
    public TextView cashBackTextView;

    public MerchantMainHeaderView(Context context) {
        super(context);

        LayoutInflater.from(getContext())
                .inflate(R.layout.header_merchant_main, this);

        logoImageView = findViewById(R.id.imageview);
        addressTextView = findViewById(R.id.merchant_details_textview_address);
        rebateTextView = findViewById(R.id.merchant_details_textview_rebate);
        cashBackTextView = findViewById(R.id.textview2);
        rebateTypeView = findViewById(R.id.merchant_rebate_type);

        // RecyclerView.LayoutParams are used because the view is placed directly as a RecyclerView
        // item: full parent width, with height wrapping its content.
        this.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void update(@NonNull Merchant merchant) {

        Merchant previous = this.merchant;

        this.merchant = merchant;

        addressTextView.setText(
                UiUtils.formatAddress(
                        this.merchant.getAddressLine1(),
                        this.merchant.getCity(),
                        this.merchant.getStateAbbreviation(),
                        this.merchant.getZipCode()
                )
        );

        if(this.merchant.hideRebate()) {
            // INVISIBLE rather than GONE keeps the space these views take, so the rest of the
            // layout does not shift when the rebate is hidden.
            rebateTextView.setVisibility(View.INVISIBLE);
            cashBackTextView.setVisibility(View.INVISIBLE);
        }
        else {
            // Text is set only when a percentage exists. With null, the rebate view is still made
            // visible below and keeps whatever text it already held.
            if(this.merchant.getCurrentRebatePercentage() != null) {
                rebateTextView
                        .setText(getResources()
                                .getString(R.string.merchant_rebate_percentage,
                                        UiUtils.formatRebatePercentForDisplay(this.merchant.getCurrentRebatePercentage())));
            }

            rebateTextView.setVisibility(View.VISIBLE);
            cashBackTextView.setVisibility(View.VISIBLE);
        }

        // The aggregator id is handed to the rebate type view, which styles itself from it.
        rebateTypeView.update(new RebateTypeView.Params(1, this.merchant.getAggregatorId()));

        if(previous != null) {
            // Reloads when the old merchant had no logo file name or a different one. For example,
            // old a.png and new a.png skips the request and leaves the loaded image in place,
            // while an old null always reloads.
            if(previous.getLogoFileName() == null || !previous.getLogoFileName().equals(this.merchant.getLogoFileName())) {

                String imageUrl =
                        UiUtils.buildImageUrl(UiUtils.getMerchantImageWidth(getContext()),
                                "m",
                                this.merchant.getMerchantGroupGuid(),
                                this.merchant.getLogoFileName());

                GlideApp
                        .with(getContext())
                        .load(imageUrl)
                        .placeholder(R.drawable.ic_ph_merchant)
                        .transforms(new RoundedCornersTransformation(getResources().getDimensionPixelSize(R.dimen.corner_radius), 0))
                        .into(logoImageView);
            }
        } else {
            // First update: there is no earlier merchant to compare against, so the logo is always
            // requested, with the same URL and rounded corners as above.
            String imageUrl =
                    UiUtils.buildImageUrl(UiUtils.getMerchantImageWidth(getContext()),
                            "m",
                            this.merchant.getMerchantGroupGuid(),
                            this.merchant.getLogoFileName());

            GlideApp
                    .with(getContext())
                    .load(imageUrl)
                    .placeholder(R.drawable.ic_ph_merchant)
                    .transforms(new RoundedCornersTransformation(getResources().getDimensionPixelSize(R.dimen.corner_radius), 0))
                    .into(logoImageView);
        }
    }

    /**
     * Holds the header view for a RecyclerView adapter; the view itself is passed to the base
     * ViewHolder as its item view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public MerchantMainHeaderView merchantMainHeaderView;

        public ViewHolder(MerchantMainHeaderView merchantMainHeaderView) {
            super(merchantMainHeaderView);

            this.merchantMainHeaderView = merchantMainHeaderView;
        }
    }
}
