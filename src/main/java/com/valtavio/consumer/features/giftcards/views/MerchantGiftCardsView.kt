/*
 * Renders a merchant's gift cards as a horizontally paged carousel with a page indicator and a buy
 * button. A click on that button goes to the listener passed in. update hands the cards to a
 * GiftCardPreviewsAdapter and resets the indicator to the first page. After each scroll settles,
 * the indicator is recomputed from the first visible item.
 */
package com.valtavio.consumer.features.giftcards.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.valtavio.consumer.R
import com.valtavio.consumer.features.giftcards.models.GiftCard

class MerchantGiftCardsView(
    context: Context,
    buyGiftCardClickListener: BuyGiftCardClickListener
) : ConstraintLayout(context), View.OnClickListener {

    private var giftCards: List<GiftCard>? = null
    private var buyGiftCardClickListener: BuyGiftCardClickListener? = buyGiftCardClickListener
    private val giftCardPreviewsAdapter = GiftCardPreviewsAdapter(emptyList())
    private val pageTextView: TextView

    init {
        // Sets its own RecyclerView layout params, so the view can be used directly as a
        // full-width row inside another RecyclerView.
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        LayoutInflater.from(context).inflate(R.layout.merchant_gift_cards, this, true)

        val titleTextView: TextView = findViewById(R.id.title)
        val giftCardsRecyclerView: RecyclerView = findViewById(R.id.recyclerview)
        pageTextView = findViewById(R.id.textview)
        val buyButton: Button = findViewById(R.id.button)

        // Tells the RecyclerView that adapter content changes do not change its own size.
        giftCardsRecyclerView.setHasFixedSize(true)

        val linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // Overrides the VERTICAL orientation given to the constructor, so the list scrolls
        // horizontally.
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        giftCardsRecyclerView.layoutManager = linearLayoutManager
        giftCardsRecyclerView.adapter = giftCardPreviewsAdapter

        // Snap to one card at a time, like a ViewPager
        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(giftCardsRecyclerView)

        // Updates the indicator only when scrolling is idle, after the snap helper has settled on
        // a card.
        giftCardsRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val linearLayoutManager: LinearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                    // Turns the zero-based first visible position into a one-based page number:
                    // when the third card is first visible, this shows 3 of itemCount.
                    val pos = linearLayoutManager.findFirstVisibleItemPosition() + 1
                    pageTextView.text = resources.getString(R.string.merchant_gift_cards_card_number, pos, giftCardPreviewsAdapter.itemCount)
                }
            }
        })

        buyButton.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        buyGiftCardClickListener?.onBuyGiftCardClick()
    }

    fun update(giftCards: List<GiftCard>) {
        this.giftCards = giftCards
        giftCardPreviewsAdapter.updateGiftCards(giftCards)
        // The indicator resets to page 1 whatever the current scroll position; with an empty list
        // it reads page 1 of 0.
        pageTextView.text = resources.getString(R.string.merchant_gift_cards_card_number, 1, giftCardPreviewsAdapter.itemCount)
    }

    interface BuyGiftCardClickListener {
        fun onBuyGiftCardClick()
    }

    class ViewHolder(var merchantGiftCardsView: MerchantGiftCardsView) : RecyclerView.ViewHolder(merchantGiftCardsView)
}
