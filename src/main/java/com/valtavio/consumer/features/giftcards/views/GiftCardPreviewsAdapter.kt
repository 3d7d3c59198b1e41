/*
 * Feeds a RecyclerView with one GiftCardPreviewView per gift card, bound by position.
 * updateGiftCards replaces the whole list, which makes every row rebind.
 */
package com.valtavio.consumer.features.giftcards.views

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valtavio.consumer.features.giftcards.models.GiftCard

class GiftCardPreviewsAdapter(
        private var giftCards: List<GiftCard>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = giftCards.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only creates GiftCardPreviewView holders, so any other holder type is
        // left unbound.
        if (holder is GiftCardPreviewView.ViewHolder) {
            holder.giftCardPreviewView.update(giftCards[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        val giftCardPreviewView = GiftCardPreviewView(context)
        return GiftCardPreviewView.ViewHolder(giftCardPreviewView)
    }

    fun updateGiftCards(giftCards: List<GiftCard>){
        this.giftCards = giftCards
        notifyDataSetChanged()
    }
}
