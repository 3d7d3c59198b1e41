/*
 * Builds the content of a map info window for one merchant: the rebate percentage, a coloured
 * rebate-type label, the logo and the group name. The constructor inflates the layout and finds
 * the child views. update fills them from a Merchant on every call and keeps no memory of the
 * previous merchant, so the logo is requested each time. The label's text and colour come from a
 * switch on the merchant's aggregator id.
 */
package com.valtavio.consumer.features.merchants.views.mapinfowindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.valtavio.consumer.R;
import com.valtavio.consumer.features.merchants.models.Merchant;
import com.valtavio.consumer.utilities.GlideApp;
import com.valtavio.consumer.utilities.UiUtils;

public class MerchantInfoWindowView extends ConstraintLayout  {

    /**
     * Last merchant passed to update; it is written there and read back only within the same call.
     */
    public Merchant merchant;
    public TextView nameTextView;
    public TextView rebateTextView;
    public ImageView logoImageView;
    public TextView rebateTypeTextView;
    public TextView cashBackTextView;

    public MerchantInfoWindowView(Context context) {
        super(context);

        LayoutInflater.from(getContext())
                .inflate(R.layout.map_info_window_merchant, this);

        logoImageView = findViewById(R.id.imageview);
        rebateTextView = findViewById(R.id.merchant_details_textview_rebate);
        nameTextView = findViewById(R.id.merchant_textview_name);
        rebateTypeTextView = findViewById(R.id.merchant_textview_rebate_type);
        cashBackTextView = findViewById(R.id.textview2);
    }

    public void update(@NonNull Merchant merchant) {
        this.merchant = merchant;

        // Rebate text is set only when a percentage exists. For null, the view keeps its earlier
        // text yet is still shown by the switch below.
        if(this.merchant.getCurrentRebatePercentage() != null) {
            rebateTextView
                    .setText(getResources()
                            .getString(R.string.merchant_rebate_percentage,
                                    UiUtils.formatRebatePercentForDisplay(this.merchant.getCurrentRebatePercentage())));
        }

        // Aggregator id picks the label string and its colour: 5 hotel, 4 print, 3 swipe, 2 gift
        // card. Every branch makes all three rebate views visible, so no id hides the rebate here.
        switch(this.merchant.getAggregatorId()) {
            case 5:
                rebateTypeTextView.setText(getResources().getString(R.string.merchant_rebate_type_hotel));
                rebateTypeTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.rebate_type_hotel));
                rebateTypeTextView.setVisibility(View.VISIBLE);
                rebateTextView.setVisibility(View.VISIBLE);
                cashBackTextView.setVisibility(View.VISIBLE);
                break;
            case 4:
                rebateTypeTextView.setText(getResources().getString(R.string.merchant_rebate_type_print));
                rebateTypeTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.rebate_type_print));
                rebateTypeTextView.setVisibility(View.VISIBLE);
                rebateTextView.setVisibility(View.VISIBLE);
                cashBackTextView.setVisibility(View.VISIBLE);
                break;
            case 3:
                rebateTypeTextView.setText(getResources().getString(R.string.merchant_rebate_type_swipe));
                rebateTypeTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.rebate_type_swipe));
                rebateTypeTextView.setVisibility(View.VISIBLE);
                rebateTextView.setVisibility(View.VISIBLE);
                cashBackTextView.setVisibility(View.VISIBLE);
                break;
            case 2:
                rebateTypeTextView.setText(getResources().getString(R.string.merchant_rebate_type_gift_card));
                rebateTypeTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.rebate_type_gift_card));
                rebateTypeTextView.setVisibility(View.VISIBLE);
                rebateTextView.setVisibility(View.VISIBLE);
                cashBackTextView.setVisibility(View.VISIBLE);
                break;
            // Any other id, such as 0 or 1, gets the same swipe label and colour as case 3.
            default:
                rebateTypeTextView.setText(getResources().getString(R.string.merchant_rebate_type_swipe));
                rebateTypeTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.rebate_type_swipe));
                rebateTypeTextView.setVisibility(View.VISIBLE);
                rebateTextView.setVisibility(View.VISIBLE);
                cashBackTextView.setVisibility(View.VISIBLE);
        }

            // Width comes from the list-row image size rather than the merchant-header width, and
            // no rounded-corner transformation is applied, unlike the header view.
            String imageUrl =
                    UiUtils.buildImageUrl(UiUtils.getListRowImageWidth(getContext()),
                            "m",
                            this.merchant.getMerchantGroupGuid(),
                            this.merchant.getLogoFileName());

            GlideApp.with(getContext())
                    .load(imageUrl)
                    .placeholder(R.drawable.ic_ph_merchant)
                    .into(logoImageView);

        nameTextView.setText(this.merchant.getGroupName());
    }
}
