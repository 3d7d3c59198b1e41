/*
 * A ConstraintLayout row that shows a merchant's logo, formatted address and phone number. The
 * three child views are inflated and looked up once in init. update then fills them from a
 * Merchant and keeps that merchant so getData can return it. The nested ViewHolder wraps the view
 * so a RecyclerView adapter can create and rebind it.
 */
package com.valtavio.consumer.features.reservations.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.valtavio.consumer.R
import com.valtavio.consumer.features.merchants.models.Merchant
import com.valtavio.consumer.features.shared.views.listrowviews.UpdatableView
import com.valtavio.consumer.utilities.GlideApp
import com.valtavio.consumer.utilities.UiUtils

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class ReservationMerchantDetailsView :
    ConstraintLayout,
    UpdatableView<Merchant> {

    private val imageView: ImageView
    private val addressTextView: TextView
    private val phoneTextView: TextView

    /**
     * This stays null until update is first called, and update(null) sets it back to null.
     */
    private var merchant: Merchant? = null

    /**
     * This asserts non-null, so it throws NullPointerException if called before update or after
     * update(null).
     */
    override fun getData(): Merchant {
        return merchant!!
    }

    /**
     * With a null merchant, the image request is skipped, so imageView keeps its last image. The
     * address is formatted from all-null parts, and the phone row is hidden.
     */
    override fun update(merchant: Merchant?) {
        this.merchant = merchant
        if (merchant != null) {
            // The URL comes from the merchant image width for this context, the "m" argument, the
            // merchant group guid and the logo file name, passed to buildImageUrl as given.
            val url: String = UiUtils.buildImageUrl(
                UiUtils.getMerchantImageWidth(context),
                "m",
                merchant.merchantGroupGuid,
                merchant.logoFileName
            )

            // Glide shows the placeholder while loading. It then center-crops and rounds the
            // corners with the corner_radius dimension and a margin of 0. CenterCrop runs first,
            // so the rounding applies to the cropped image.
            GlideApp.with(context).load(url)
                .placeholder(R.drawable.ic_ph_merchant)
                .transforms(
                    CenterCrop(),
                    RoundedCornersTransformation(
                        resources.getDimensionPixelSize(R.dimen.corner_radius),
                        0
                    )
                )
                .into(imageView)
        }
        addressTextView.text = UiUtils.formatAddress(
            merchant?.addressLine1,
            merchant?.city,
            merchant?.stateAbbreviation,
            merchant?.zipCode
        )
        // Both branches set visibility because rows are recycled. Without the GONE branch, a row
        // reused from a merchant with a phone number would keep showing the old number.
        if (merchant?.phoneNumber.isNullOrEmpty()) {
            phoneTextView.visibility = View.GONE
        } else {
            phoneTextView.text = UiUtils.formatPhoneNumber(merchant?.phoneNumber)
            phoneTextView.visibility = View.VISIBLE
        }
    }

    /**
     * Only this code-created path sets match-width, wrap-height layout params. Views built from
     * XML get theirs from the layout instead.
     */
    constructor(context: Context) : this(context, null) {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * This runs right after the super call in the three-argument constructor, so the child views
     * exist before any delegating constructor body runs.
     */
    init {
        inflate(context, R.layout.reservation_merchant_details, this)
        imageView = findViewById(R.id.imageview)
        addressTextView = findViewById(R.id.reservation_address)
        phoneTextView = findViewById(R.id.reservation_phone)
    }

    class ViewHolder(
        var reservationMerchantDetailsView: ReservationMerchantDetailsView
    ) : RecyclerView.ViewHolder(
        reservationMerchantDetailsView
    )
}
