/*
 * Draws one merchant as a clickable list row, with logo, name, distance, rebate percentage and a
 * rebate-type badge, filled by update and read back by getData. A click branches on
 * locationTypeId: for 4 it starts a background call that links the merchant to this device's
 * installation id and opens the merchant in WebViewActivity at once, without waiting for that
 * call; for any other value it opens MerchantDetailsActivity with a shared-element transition of
 * the logo and the system bars. getData and the non-4 click path force-unwrap the stored merchant,
 * so update must run before either.
 */
package com.valtavio.consumer.features.merchants.views

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.valtavio.consumer.R
import com.valtavio.consumer.common.extensions.toDeferedSingle
import com.valtavio.consumer.features.merchants.models.Merchant
import com.valtavio.consumer.features.merchants.models.MerchantsRepository
import com.valtavio.consumer.features.pushnotifications.PushNotificationRegistrationHelper
import com.valtavio.consumer.features.shared.SharedElementTransitionHelper
import com.valtavio.consumer.features.shared.WebViewActivity
import com.valtavio.consumer.features.shared.views.listrowviews.UpdatableView
import com.valtavio.consumer.utilities.GlideApp
import com.valtavio.consumer.utilities.UiUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import timber.log.Timber

/**
 * The one- and two-argument constructors both chain to this one, so the init block runs whichever
 * constructor is used.
 */
class MerchantRowView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : FrameLayout(context, attrs, defStyleAttr), UpdatableView<Merchant>, View.OnClickListener {

    private val imageView: ImageView
    private val nameTextView: TextView
    private val distanceTextView: TextView
    private val rebatePercentageTextView: TextView
    private val cashBackTextView: TextView
    private val rebateTypeView: RebateTypeView

    private var merchant: Merchant? = null

    /**
     * Only this code-built path sets full-width, content-height layout params; views made from XML
     * keep the params from their layout.
     */
    constructor(context: Context) : this(context, null) {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {

        LayoutInflater
            .from(context)
            .inflate(R.layout.merchant_row_view, this, true)

        imageView = findViewById(R.id.imageview)
        nameTextView = findViewById(R.id.merchant_textview_name)
        distanceTextView = findViewById(R.id.merchant_textview_distance)
        rebatePercentageTextView = findViewById(R.id.merchant_textview_rebate_percentage)
        cashBackTextView = findViewById(R.id.merchant_textview_cash_back)
        rebateTypeView = findViewById(R.id.merchant_rebate_type)

        // The whole row is the click target rather than any single child view.
        setOnClickListener(this)
    }

    override fun onClick(v: View) {
        if (merchant != null && merchant!!.locationTypeId == 4) {
            // Associate merchant to device
            val uniqueInstallationId = PushNotificationRegistrationHelper.getUniqueInstallationId()
            // Runs on the io scheduler; the result is mapped to Unit and dropped by unitConsumer,
            // and any error is only logged.
            MerchantsRepository
                .associateMerchantToDevice(merchant!!.guid, 8, uniqueInstallationId.toDeferedSingle())
                .map { Unit }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(MerchantRowViewConsumer.unitConsumer, { Timber.e(it) })
            // Started straight after subscribing, so the screen opens whether the association call
            // succeeds or fails.
            context.startActivity(WebViewActivity.newIntent(context, merchant))
        } else {
            val viewPairs: MutableList<Pair<View, String>> = ArrayList()
            // The logo is paired with the transition_avatar name, so a destination view with that
            // transition name animates from it.
            viewPairs.add(Pair(imageView as View, resources.getString(R.string.transition_avatar)))
            // Requires the context to be an Activity; the cast throws otherwise.
            viewPairs.addAll(SharedElementTransitionHelper.findStatusAndNavBars((context as Activity)))
            val options = ActivityOptionsCompat
                .makeSceneTransitionAnimation(context as Activity, *viewPairs.toTypedArray()).toBundle()
            context.startActivity(MerchantDetailsActivity.newIntent(context, merchant!!.guid), options)
        }
    }

    override fun getData(): Merchant {
        return merchant!!
    }

    override fun update(merchant: Merchant) {
        this.merchant = merchant
        // The width comes from the large list-row image width for this context, so the image URL
        // follows the device's row size.
        val urlParam = UiUtils.buildImageUrl(UiUtils.getListRowImageLargeWidth(context), "m", merchant.merchantGroupGuid, merchant.logoFileName);

        // The placeholder shows until the logo loads; CenterCrop runs before the rounded corners
        // so the corners are cut on the cropped image.
        GlideApp.with(context)
            .load(urlParam)
            .placeholder(R.drawable.ic_ph_merchant)
            .transforms(
                CenterCrop(),
                RoundedCornersTransformation(resources.getDimensionPixelSize(R.dimen.corner_radius), 0)
            )
            .into(imageView)
        nameTextView.text = merchant.groupName

        // Same locationTypeId value that sends a click to WebViewActivity; such rows show no
        // distance, and GONE lets the layout close the gap.
        if (merchant.locationTypeId == 4) {
            distanceTextView.visibility = View.GONE
        } else {
            distanceTextView.text = resources.getString(R.string.merchant_distance, merchant.distance)
            distanceTextView.visibility = View.VISIBLE
        }

        // INVISIBLE rather than GONE keeps the space of both rebate views, so hidden and shown
        // rows keep the same layout.
        if (merchant.hideRebate()) {
            rebatePercentageTextView.visibility = View.INVISIBLE
            cashBackTextView.visibility = View.INVISIBLE
        } else {
            rebatePercentageTextView.text = resources.getString(
                R.string.merchant_rebate_percentage,
                UiUtils.formatRebatePercentForDisplay(merchant.currentRebatePercentage)
            )
            rebatePercentageTextView.visibility = View.VISIBLE
            cashBackTextView.visibility = View.VISIBLE
        }

        // The badge gets both locationTypeId and aggregatorId and decides its own look from them.
        rebateTypeView.update(RebateTypeView.Params(merchant.locationTypeId, merchant.aggregatorId))
    }

    class ViewHolder(var merchantRowView: MerchantRowView) :
        RecyclerView.ViewHolder(merchantRowView)

}
