package com.valtavio.consumer.features.giftcards.views

import android.content.Context
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import com.valtavio.consumer.features.giftcards.models.GiftCard
import com.valtavio.consumer.features.shared.views.listrowviews.UpdatableView

/**
 * The full gift card, shown from its activation page in a WebView once the card's payment info
 * has loaded.
 */
class GiftCardView(context: Context) : FrameLayout(context), UpdatableView<GiftCard> {

    var giftCard: GiftCard? = null
    val webView: WebView = WebView(context)

    init {
        // Full size, so each card fills one page of the horizontal list.
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * This throws if update has not been called yet.
     */
    override fun getData(): GiftCard {
        return giftCard!!
    }

    override fun update(giftCard: GiftCard) {
        this.giftCard = giftCard

        // Without payment info the page stays as it was.
        giftCard.paymentInfo?.activationSpotUrl?.let { webView.loadUrl(it) }
    }

    class ViewHolder(var giftCardView: GiftCardView) : RecyclerView.ViewHolder(giftCardView)
}
