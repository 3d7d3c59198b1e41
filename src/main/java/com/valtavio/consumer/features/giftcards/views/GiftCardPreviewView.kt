/*
 * A list row that shows one gift card's balance and balance date, and opens
 * GiftCardDetailsActivity on that card when tapped. The card arrives through update, which stores
 * it for getData and onClick. Both of those assert it with !!, so update must run before either is
 * used.
 */
package com.valtavio.consumer.features.giftcards.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valtavio.consumer.R
import com.valtavio.consumer.features.giftcards.models.GiftCard
import com.valtavio.consumer.features.shared.views.listrowviews.UpdatableView
import com.valtavio.consumer.utilities.UiUtils

class GiftCardPreviewView(context: Context) : FrameLayout(context), UpdatableView<GiftCard>, View.OnClickListener {

    var giftCard: GiftCard? = null
    val balanceTextView: TextView
    val balanceDateTextView: TextView

    init {
        // Fills the parent's width and wraps its content's height.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // Inflates the row layout into this FrameLayout, so the two text views are children found
        // by id.
        LayoutInflater.from(context).inflate(R.layout.gift_card_preview, this)
        balanceTextView = findViewById(R.id.textview)
        balanceDateTextView = findViewById(R.id.textview2)

        setOnClickListener(this)
    }

    override fun getData(): GiftCard {
        return giftCard!!
    }

    override fun update(giftCard: GiftCard) {
        this.giftCard = giftCard

        balanceTextView.text = resources.getString(R.string.gift_card_balance, UiUtils.formatDollarAmount(giftCard.balance))
        balanceDateTextView.text = resources.getString(R.string.gift_card_balance_date, UiUtils.formatDateTimeForDate(giftCard.balanceDate,false))
    }

    override fun onClick(v: View?) {
        // Passes this card's own guid, so the details screen opens on this card rather than the
        // first card in its group.
        context.startActivity(GiftCardDetailsActivity.newIntent(context, giftCard!!.merchantGroupGuid, giftCard!!.guid))
    }

    /**
     * Keeps the typed row view, so whoever binds the holder can call update without a cast.
     */
    class ViewHolder(var giftCardPreviewView: GiftCardPreviewView) : RecyclerView.ViewHolder(giftCardPreviewView)
}
