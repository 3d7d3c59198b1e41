/*
 * Renders one merchant as a clickable card in a RecyclerView and opens that merchant's details
 * with a shared-element transition. The parent adapter creates the card, wraps it in ViewHolder
 * and calls update to bind a Merchant, which is kept in the merchant field. update must run before
 * a click or getData, since both read that field with !!. The card's context must be an Activity,
 * because onClick casts it to one to build the transition.
 */
package com.valtavio.consumer.features.merchants.views

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.recyclerview.widget.RecyclerView
import com.valtavio.consumer.R
import com.valtavio.consumer.features.merchants.models.Merchant
import com.valtavio.consumer.features.shared.SharedElementTransitionHelper
import com.valtavio.consumer.features.shared.views.listrowviews.UpdatableView
import com.valtavio.consumer.utilities.GlideApp
import com.valtavio.consumer.utilities.UiUtils

class MerchantCardView(context: Context) : FrameLayout(context), UpdatableView<Merchant>, View.OnClickListener {
    var merchant: Merchant? = null

    val imageView: ImageView
    val distanceTextView: TextView
    val nameTextView: TextView
    val rebateTextView: TextView
    val cashBackTextView: TextView
    val rebateTypeView: RebateTypeView

    init {

        // Inflating with attachToRoot true makes this FrameLayout the parent of the layout, so the
        // findViewById lookups below search its own children.
        LayoutInflater.from(getContext()).inflate(R.layout.merchant_card, this, true)

        imageView = findViewById(R.id.imageview)
        distanceTextView = findViewById(R.id.merchant_distance)
        nameTextView = findViewById(R.id.textview)
        rebateTextView = findViewById(R.id.textview2)
        cashBackTextView = findViewById(R.id.merchant_cash_back)
        rebateTypeView = findViewById(R.id.merchant_rebate_type)

        // This name must match the string paired with imageView in onClick and the name used on
        // the details screen, or the avatar will not animate between them.
        imageView.transitionName = resources.getString(R.string.transition_avatar)

        setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // The avatar pair comes first, then the status and navigation bar pairs from
        // SharedElementTransitionHelper, so the system bars are included in the scene transition
        // too.
        val pairs = ArrayList<Pair<View, String>>()
        pairs.add(Pair(imageView, resources.getString(R.string.transition_avatar)))
        pairs.addAll(SharedElementTransitionHelper.findStatusAndNavBars(context as Activity))

        // The spread operator turns the list into the vararg the API expects; the cast throws
        // ClassCastException if the card was built with a non-Activity context.
        val transitionActivityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(context as Activity, *pairs.toTypedArray())
        context.startActivity(MerchantDetailsActivity.newIntent(context, merchant!!.guid), transitionActivityOptionsCompat.toBundle())
    }

    /**
     * Returns the last bound merchant and throws if update has not run yet.
     */
    override fun getData(): Merchant {
        return merchant!!
    }

    /**
     * Every field is set on each call because RecyclerView reuses cards, so any state left over
     * from an earlier merchant would otherwise stay visible.
     */
    override fun update(merchant: Merchant) {
        this.merchant = merchant

        val logoUrl = UiUtils.buildImageUrl(UiUtils.getMerchantImageWidth(context), "m",
                merchant.merchantGroupGuid, merchant.logoFileName)

        // The placeholder drawable shows while the logo loads and stays in place if the load
        // fails.
        GlideApp.with(context)
                .load(logoUrl)
                .placeholder(R.drawable.ic_ph_merchant)
                .into(imageView)

        distanceTextView.text = resources.getString(R.string.merchant_distance, merchant.distance)
        nameTextView.text = merchant.groupName

        var hideRebate = merchant.hideRebate()

        if (hideRebate) {
            // INVISIBLE rather than GONE keeps the space of both views, so hidden-rebate cards
            // keep the same layout as the others.
            rebateTextView.visibility = View.INVISIBLE
            cashBackTextView.visibility = View.INVISIBLE
        } else {
            rebateTextView.text = resources.getString(R.string.merchant_rebate_percentage, UiUtils.formatRebatePercentForDisplay(merchant.currentRebatePercentage))
            // The rebate views are made visible again explicitly, because a recycled card may have
            // hidden them for a previous merchant.
            rebateTextView.visibility = View.VISIBLE
            cashBackTextView.visibility = View.VISIBLE
        }

        rebateTypeView.update(RebateTypeView.Params(merchant.locationTypeId, merchant.aggregatorId))
    }

    /**
     * Holds the card so an adapter can reach it and call update during binding.
     */
    class ViewHolder(val merchantCardView: MerchantCardView) : RecyclerView.ViewHolder(merchantCardView)
}
