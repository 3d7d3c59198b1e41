/*
 * Renders a merchant group's logo, cashback percentage or percentage range, and rebate type badge
 * as a RecyclerView row. The constructor inflates the layout into this view and caches its
 * children once; update then fills them from a MerchantGroup. A null group is ignored, so a
 * recycled row keeps whatever it last showed. ViewHolder only wraps the view for an adapter.
 */
package com.valtavio.consumer.features.merchants.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.valtavio.consumer.R
import com.valtavio.consumer.features.merchants.models.MerchantGroup
import com.valtavio.consumer.utilities.GlideApp
import com.valtavio.consumer.utilities.UiUtils

class MerchantGroupHeaderView(context: Context) : ConstraintLayout(context) {
    val logoImageView: ImageView
    val rebatePercentTextView: TextView
    val cashBackTextView: TextView
    val rebateTypeView: RebateTypeView

    class ViewHolder(var merchantGroupHeaderView: MerchantGroupHeaderView) : RecyclerView.ViewHolder(merchantGroupHeaderView)

    init {
        /**
         * RecyclerView.LayoutParams because the view is added directly as a list row: full width,
         * height from its content.
         */
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        /**
         * Inflating with this as the parent attaches the layout's children to this
         * ConstraintLayout, which the findViewById calls below rely on.
         */
        LayoutInflater.from(context).inflate(R.layout.merchant_group_header, this)
        logoImageView = findViewById(R.id.imageview)
        rebatePercentTextView = findViewById(R.id.textview)
        cashBackTextView = findViewById(R.id.textview2)
        rebateTypeView = findViewById(R.id.merchant_rebate_type)
    }

    fun update(value: MerchantGroup?) {
        if (null != value) {
            // UiUtils builds the URL from a width that depends on the context plus the group's
            // guid and logo file name; Glide shows the placeholder while it loads.
            val imageUrl = UiUtils.buildImageUrl(UiUtils.getMerchantGroupImageWidth(context), "m", value.guid, value.logoFileName)

            GlideApp.with(context)
                    .load(imageUrl)
                    .placeholder(R.drawable.ic_ph_merchant)
                    .into(logoImageView)

            // INVISIBLE rather than GONE keeps the space the texts occupy, so the header layout
            // does not shift when the rebate is hidden.
            if (value.hideRebate()) {
                rebatePercentTextView.visibility = View.INVISIBLE
                cashBackTextView.visibility = View.INVISIBLE
            } else {
                // Equal bounds give a single value, e.g. min 5 and max 5 uses the single
                // percentage string; min 3 and max 5 uses the range string with both.
                if (value.minPercentage == value.maxPercentage) {
                    rebatePercentTextView.text = context.getString(R.string.merchant_group_percentage, UiUtils.formatRebatePercentForDisplay(value.maxPercentage))
                } else {
                    rebatePercentTextView.text = context.getString(R.string.merchant_group_percentage_range, UiUtils.formatRebatePercentForDisplay(value.minPercentage), UiUtils.formatRebatePercentForDisplay(value.maxPercentage))
                }
                rebatePercentTextView.visibility = View.VISIBLE
                cashBackTextView.visibility = View.VISIBLE
            }

            // The rebate type badge is updated even when the percentage texts are hidden.
            val rebateTypeViewParams = RebateTypeView.Params(1, value.aggregatorId)
            rebateTypeView.update(rebateTypeViewParams)
        }
    }
}
