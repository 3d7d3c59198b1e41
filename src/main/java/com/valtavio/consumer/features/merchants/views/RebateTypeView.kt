/*
 * Shows a rebate type as a small, all-caps badge. update picks one background, label and leading
 * icon from the two ids in Params. An online location type wins over any aggregator type.
 * Otherwise the aggregator type selects gift card, print or hotel, and every other value selects
 * swipe. Through the UpdatableView contract, getData returns the last Params passed to update.
 */
package com.valtavio.consumer.features.merchants.views

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.valtavio.consumer.R
import com.valtavio.consumer.features.shared.views.listrowviews.UpdatableView

class RebateTypeView : AppCompatTextView, UpdatableView<RebateTypeView.Params> {

    /**
     * aggregatorTypeId defaults to 0, which falls into the swipe branch unless the location is
     * online.
     */
    data class Params(val locationTypeId : Int, val aggregatorTypeId: Int = 0)

    constructor(context: Context) : this(context, null) {

    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {

    }
    /**
     * The two shorter constructors delegate here, so the padding, centering, text size and colour
     * apply however the view is created.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)  {
        val padding = this.resources.getDimensionPixelSize(R.dimen.tiny);
        this.setPadding(padding, padding, padding, padding)
        // The same tiny dimension is reused as the gap between the icon and the text, which keeps
        // the spacing uniform.
        this.compoundDrawablePadding = padding
        this.gravity = Gravity.CENTER
        // COMPLEX_UNIT_PX is used because getDimension already returns pixels, so the size is not
        // scaled a second time.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_tiny));
        this.setTextColor(ContextCompat.getColor(context, R.color.white))
        this.isAllCaps = true
    }

    /**
     * Params(1) is only what getData reports before the first update. It applies no styling, so a
     * new view has no badge background or text until update runs.
     */
    private var params = Params(1)
    override fun getData(): Params {
        return params
    }

    override fun update(data: Params) {
        params = data
        // Location type 4 takes the online branch whatever the aggregator id is. For example,
        // Params(4, 2) shows online, not gift card.
        if (data.locationTypeId === 4) {
            //ONLINE
            this.setBackgroundResource(R.drawable.rebate_type_online_background)
            this.text = resources.getString(R.string.merchant_rebate_type_online)
            // The relative start slot puts the icon before the text and mirrors it in
            // right-to-left layouts, and the drawable keeps its own intrinsic size.
            this.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_rebate_type_online, 0, 0, 0);
        } else {
            //OFFLINE
            when (params.aggregatorTypeId) {
                2 -> {
                    //GIFT CARD
                    this.setBackgroundResource(R.drawable.rebate_type_gift_card_background)
                    this.text = resources.getString(R.string.merchant_rebate_type_gift_card)
                    this.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_rebate_type_gift_card, 0, 0, 0);
                }
                4 -> {
                    //PAPER
                    this.setBackgroundResource(R.drawable.rebate_type_print_background)
                    this.text = resources.getString(R.string.merchant_rebate_type_print)
                    this.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_rebate_type_print, 0, 0, 0);
                }
                5 -> {
                    //HOTEL
                    this.setBackgroundResource(R.drawable.rebate_type_hotel_background)
                    this.text = resources.getString(R.string.merchant_rebate_type_hotel)
                    this.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_rebate_type_hotel, 0, 0, 0);
                }
                else -> {
                    //SWIPE
                    this.setBackgroundResource(R.drawable.rebate_type_swipe_background)
                    this.text = resources.getString(R.string.merchant_rebate_type_swipe)
                    this.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_rebate_type_swipe, 0, 0, 0);
                }
            }
        }
    }
}
