/*
 * Drives the wallet list as a fixed seven-row layout: a top title, rebate totals, a gift cards
 * title, a horizontal gift card list, a linked accounts title, linked cards and the bank account
 * row. Row positions are constants, so each update method stores its data and rebinds only its own
 * row. onBindViewHolder picks what to show from the holder's type and, for titles, from the
 * position. Data fields start null, so rows bound before an update show empty or default content.
 */
package com.valtavio.consumer.features.wallet.views

import android.util.ArrayMap
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valtavio.consumer.R
import com.valtavio.consumer.features.giftcards.models.GiftCard
import com.valtavio.consumer.features.giftcards.views.GroupedGiftCardsAdapter
import com.valtavio.consumer.features.linkedbank.models.BankAccount
import com.valtavio.consumer.features.linkedcards.models.LinkedCard
import com.valtavio.consumer.features.shared.views.listrowviews.RecyclerViewViewHolder
import com.valtavio.consumer.features.shared.views.recyclerviewitems.TitleCenteredRowView
import com.valtavio.consumer.features.wallet.models.RebateTotals
import com.valtavio.consumer.networking.NetworkResource

/**
 * removeBankListener is passed to each WalletBankAccountView created in onCreateViewHolder.
 */
class WalletAdapter(val removeBankListener: WalletBankAccountView.RemoveBankListener)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder. The three
     * title rows all share VIEW_TITLE.
     */
    companion object {
        const val VIEW_TITLE = 0
        const val VIEW_REBATE_TOTALS = 1
        const val VIEW_GIFT_CARDS = 2
        const val VIEW_LINKED_CARDS = 3
        const val VIEW_BANK_ACCOUNT = 4
    }

    private var rebateTotals: RebateTotals? = null
    private var bankAccount: BankAccount? = null
    /**
     * Gift cards grouped under String keys, each group carrying its own NetworkResource state. The
     * whole map is handed to GroupedGiftCardsAdapter.
     */
    private var giftCards: ArrayMap<String, NetworkResource<List<GiftCard>>>? = null
    private var linkedCards: List<LinkedCard>? = null

    // position of different views
    private val positionRebateTotals = 1
    private val positionGiftCardsTitle = 2
    private val positionGiftCards = 3
    private val positionLinkedAccountsTitle = 4
    private val positionLinkedCards = 5
    private val positionBankAccount = 6

    override fun getItemViewType(position: Int): Int {
        // Positions 0, 2 and 4, and any position outside 0 to 6, map to a title row.
        return when {
            // position 0 is title index
            position == 0 -> VIEW_TITLE
            // handle the rebate totals indices
            position == positionRebateTotals -> VIEW_REBATE_TOTALS
            // handle the gift card indices
            position == positionGiftCardsTitle -> VIEW_TITLE
            position == positionGiftCards -> VIEW_GIFT_CARDS
            // handle the linked accounts indices
            position == positionLinkedAccountsTitle -> VIEW_TITLE
            position == positionLinkedCards -> VIEW_LINKED_CARDS
            position == positionBankAccount -> VIEW_BANK_ACCOUNT
            else -> VIEW_TITLE
        }
    }

    /**
     * Starts at 1 for the top title and adds one for each non-negative position constant. All six
     * constants are between 1 and 6, so the count is always 7.
     */
    override fun getItemCount(): Int {
        var rowCount = 1
        if (positionRebateTotals >= 0) {
            rowCount++
        }
        if (positionGiftCardsTitle >= 0) {
            rowCount++
        }
        if (positionGiftCards >= 0) {
            rowCount++
        }
        if (positionLinkedAccountsTitle >= 0) {
            rowCount++
        }
        if (positionLinkedCards >= 0) {
            rowCount++
        }
        if (positionBankAccount >= 0) {
            rowCount++
        }
        return rowCount
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is TitleCenteredRowView.ViewHolder -> {
                val context = holder.itemView.context
                // Title text is chosen by position: 0 gives the rebate totals heading, 2 the gift
                // cards heading and 4 the linked accounts heading. Any other position gets an
                // empty string.
                holder.titleCenteredRowView.update(
                    when (position) {
                        0 -> context.getString(R.string.wallet_rebate_totals_title)
                        positionGiftCardsTitle -> context.getString(R.string.wallet_gift_cards_title)
                        positionLinkedAccountsTitle -> context.getString(R.string.wallet_linked_accounts_title)
                        else -> ""
                    }
                )
            }
            is RebateTotalsView.ViewHolder -> {
                holder.rebateTotalsView.update(rebateTotals)
            }
            is RecyclerViewViewHolder -> {
                // A new GroupedGiftCardsAdapter is built from the current map on every bind. While
                // giftCards is still null, the nested list keeps whatever adapter it already has,
                // which is none on the first bind.
                giftCards?.let { giftCards ->
                    val adapter = GroupedGiftCardsAdapter(giftCards)
                    holder.recyclerView.adapter = adapter
                }
            }
            is WalletLinkedCardsView.ViewHolder -> {
                // Before the first updateLinkedCards call, the null list is shown as an empty
                // list.
                holder.walletLinkedCardsView.update(linkedCards ?: listOf<LinkedCard>())
            }
            is WalletBankAccountView.ViewHolder -> {
                // Null is passed straight through, and WalletBankAccountView shows it as not
                // linked.
                holder.walletBankAccountView.update(bankAccount)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_REBATE_TOTALS -> {
                val rebateTotalsView = RebateTotalsView(parent.context)
                RebateTotalsView.ViewHolder(rebateTotalsView)
            }
            VIEW_GIFT_CARDS -> {
                // The gift card row is a nested RecyclerView with a horizontal
                // LinearLayoutManager. It fills the row's width and takes its height from its
                // content.
                val recyclerView = RecyclerView(parent.context, null)
                val params = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                recyclerView.layoutParams = params
                val layoutManager = LinearLayoutManager(parent.context)
                layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                recyclerView.layoutManager = layoutManager
                RecyclerViewViewHolder(recyclerView)
            }
            VIEW_LINKED_CARDS -> {
                val linkedCardsView = WalletLinkedCardsView(parent.context)
                WalletLinkedCardsView.ViewHolder(linkedCardsView)
            }
            VIEW_BANK_ACCOUNT -> {
                val bankAccountView = WalletBankAccountView(parent.context, removeBankListener)
                WalletBankAccountView.ViewHolder(bankAccountView)
            }
            else -> {
                val titleCenteredRowView = TitleCenteredRowView(parent.context)
                titleCenteredRowView.setTextColor(parent.context.getColor(R.color.text_on_dark))
                TitleCenteredRowView.ViewHolder(titleCenteredRowView)
            }
        }
    }

    /**
     * Each update method replaces the stored value and calls notifyItemChanged on its fixed
     * position, so only that row rebinds. For example, updateBankAccount rebinds position 6.
     */
    fun updateBankAccount(bankAccount: BankAccount?) {
        this.bankAccount = bankAccount
        notifyItemChanged(positionBankAccount)
    }

    fun updateGiftCards(giftCards: ArrayMap<String, NetworkResource<List<GiftCard>>>) {
        this.giftCards = giftCards
        notifyItemChanged(positionGiftCards)
    }

    fun updateLinkedCards(linkedCards: List<LinkedCard>) {
        this.linkedCards = linkedCards
        notifyItemChanged(positionLinkedCards)
    }

    fun updateRebateTotals(theRebateTotals: RebateTotals) {
        this.rebateTotals = theRebateTotals
        notifyItemChanged(positionRebateTotals)
    }
}
