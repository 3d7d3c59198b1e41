/*
 * Binds a list of gift cards to GiftCardView rows, one per card in list order. getItem gives
 * callers the card at a position, and updateGiftCards swaps the whole list.
 */
package com.valtavio.consumer.features.giftcards.views

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valtavio.consumer.features.giftcards.models.GiftCard

class GiftCardsAdapter(
    private var giftCards: List<GiftCard>
) : RecyclerView.Adapter<GiftCardView.ViewHolder>() {

    fun getItem(position: Int) = giftCards[position]

    override fun getItemCount() = giftCards.size

    fun updateGiftCards(giftCards: List<GiftCard>) {
        this.giftCards = giftCards
        // No diff is computed, so every visible row is rebound after a swap.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: GiftCardView.ViewHolder, position: Int) {
        holder.giftCardView.update(giftCards[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GiftCardView.ViewHolder {
        val context = parent.context
        val giftCardView = GiftCardView(context)
        return GiftCardView.ViewHolder(giftCardView)
    }
}
