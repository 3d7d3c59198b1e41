/*
 * Lists merchant groups of gift cards from a map whose values are network results for each group's
 * cards. Only keys whose result succeeded with a non-empty card list become rows, in the map's key
 * order. When none qualify, a single empty-state row with a message is shown instead. update
 * replaces the map, rebuilds the key list and rebinds everything.
 */
package com.valtavio.consumer.features.giftcards.views

import android.util.ArrayMap
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valtavio.consumer.R
import com.valtavio.consumer.features.giftcards.models.GiftCard
import com.valtavio.consumer.features.shared.views.recyclerviewitems.TitleCenteredRowView
import com.valtavio.consumer.networking.NetworkResource
import com.valtavio.consumer.networking.NetworkStatus
import java.util.ArrayList

class GroupedGiftCardsAdapter(
        groupedGiftCards: ArrayMap<String, NetworkResource<List<GiftCard>>>?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A null map from the constructor becomes an empty one, which leads to the empty-state row.
     */
    var groupedGiftCards: ArrayMap<String, NetworkResource<List<GiftCard>>> = groupedGiftCards ?: ArrayMap()
    /**
     * Must stay below groupedGiftCards, since property initializers run in order and this one
     * reads it.
     */
    var groupedGiftCardsKeyList: List<String> = buildGiftCardKeyList(this.groupedGiftCards)

    companion object {
        @JvmStatic
        val VIEW_GIFT_CARD_GROUP = 0
        @JvmStatic
        val VIEW_EMPTY_STATE = 1
    }

    fun buildGiftCardKeyList(groupedGiftCards: ArrayMap<String, NetworkResource<List<GiftCard>>>): List<String> {
        val list = ArrayList<String>()

        for (key in groupedGiftCards.keys.toList()) {
            // For entries with SUCCESS and 2 cards, SUCCESS and 0 cards, and any other status,
            // only the first key is kept.
            if (
                    groupedGiftCards[key]?.status == NetworkStatus.SUCCESS
                    && groupedGiftCards[key]?.data != null
                    && (groupedGiftCards[key]?.data?.size ?: 0) > 0
            ) {
                list.add(key)
            }
        }
        return list
    }

    /**
     * Reports one item even with no qualifying keys, so the empty-state row has a slot.
     */
    override fun getItemCount(): Int {
        if (groupedGiftCardsKeyList.isEmpty()) {
            return 1 // Empty state
        }
        return groupedGiftCardsKeyList.size
    }

    override fun getItemViewType(position: Int): Int {

        // Only position 0 can be the empty state, and only when the key list is empty.
        if (position == 0) {
            if (groupedGiftCardsKeyList.isEmpty()) {
                return VIEW_EMPTY_STATE
            }
        }
        return VIEW_GIFT_CARD_GROUP
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is GroupedGiftCardView.ViewHolder) {
            val key = groupedGiftCardsKeyList[position]
            val groupedGiftCards = groupedGiftCards[key]

            // The !! assertions hold when the key list was built from this same map, because
            // buildGiftCardKeyList admits only keys with non-null, non-empty data.
            holder.groupedGiftCardView.update(groupedGiftCards!!.data!!)

        } else if (holder is TitleCenteredRowView.ViewHolder) {
            val titleCenteredRowText = holder.itemView.context.getString(R.string.wallet_gift_cards_empty_message)
            holder.titleCenteredRowView.update(titleCenteredRowText)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =

            if (viewType == VIEW_EMPTY_STATE) {
                val context = parent.context
                val titleCenteredRowView = TitleCenteredRowView(context)
                TitleCenteredRowView.ViewHolder(titleCenteredRowView)
            } else {
                val context = parent.context
                val groupedGiftCardView = GroupedGiftCardView(context)
                GroupedGiftCardView.ViewHolder(groupedGiftCardView)
            }

    fun update(groupedGiftCards: ArrayMap<String, NetworkResource<List<GiftCard>>>) {
        this.groupedGiftCards = groupedGiftCards
        groupedGiftCardsKeyList = buildGiftCardKeyList(groupedGiftCards)

        notifyDataSetChanged()
    }
}
