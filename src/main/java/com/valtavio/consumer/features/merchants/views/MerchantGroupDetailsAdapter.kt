/*
 * Adapter with exactly two rows: position 0 is the merchant group header, and position 1 shows
 * either the gift card list or the buy-gift-card form. The adapter listens for clicks from both
 * views, flips showBuyGiftCardView and refreshes position 1. The new view type then makes
 * RecyclerView build a different holder. Data arrives through updateMerchantGroup and
 * updateGiftCards, which store the value and refresh only the affected row.
 */
package com.valtavio.consumer.features.merchants.views

import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.valtavio.consumer.features.giftcards.models.GiftCard
import com.valtavio.consumer.features.giftcards.viewmodels.BuyGiftCardViewModel
import com.valtavio.consumer.features.giftcards.views.BuyGiftCardView
import com.valtavio.consumer.features.giftcards.views.MerchantGiftCardsView
import com.valtavio.consumer.features.merchants.models.MerchantGroup
import com.valtavio.consumer.features.shared.BaseActivity

class MerchantGroupDetailsAdapter(
    val lifecycleOwner: LifecycleOwner
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), MerchantGiftCardsView.BuyGiftCardClickListener,
    BuyGiftCardView.ShowExistingCardsClickListener {

    // Static variables

    companion object {
        /**
         * These values are both view types and positions: the header type is also row 0, and the
         * gift card type is also row 1.
         */
        const val VIEW_MERCHANT_GROUP = 0
        const val VIEW_GIFT_CARDS = 1
        const val VIEW_BUY_GIFT_CARD = 2
    }

    // Member variables

    private var merchantGroup: MerchantGroup? = null
    /**
     * Chooses what row 1 shows; false shows the gift card list.
     */
    private var showBuyGiftCardView = false
    private var giftCards: List<GiftCard> = listOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_MERCHANT_GROUP -> {
                val merchantGroupHeaderView = MerchantGroupHeaderView(parent.context)
                MerchantGroupHeaderView.ViewHolder(merchantGroupHeaderView)
            }
            VIEW_BUY_GIFT_CARD -> {
                val context = parent.context
                val buyGiftCardView = BuyGiftCardView(context, this)
                // Assumes the context is a FragmentActivity and fetches the activity-scoped view
                // model, so the form sees the guid set by the hosting activity.
                val buyGiftCardViewModel = ViewModelProviders.of(context as FragmentActivity).get(BuyGiftCardViewModel::class.java)
                buyGiftCardView.setViewModel(buyGiftCardViewModel, lifecycleOwner)
                BuyGiftCardView.ViewHolder(buyGiftCardView)
            }
            else -> {
                val merchantGiftCardsView = MerchantGiftCardsView(parent.context, this)
                MerchantGiftCardsView.ViewHolder(merchantGiftCardsView)
            }
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        // Only the header row ends the postponed enter transition; the cast assumes the host is a
        // BaseActivity.
        if (holder is MerchantGroupHeaderView.ViewHolder) {
            (holder.itemView.context as BaseActivity).supportStartPostponedEnterTransition()
        }
        super.onViewAttachedToWindow(holder)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is MerchantGroupHeaderView.ViewHolder -> {
                // Passes null until updateMerchantGroup has been called.
                holder.merchantGroupHeaderView.update(merchantGroup)
            }
            is MerchantGiftCardsView.ViewHolder -> {
                holder.merchantGiftCardsView.update(giftCards)
            }
            is BuyGiftCardView.ViewHolder -> {

            }
        }
    }

    override fun getItemCount(): Int {
        return 2
    }

    override fun getItemViewType(position: Int): Int {
        // Example: after onBuyGiftCardClick, position 1 returns 2 (VIEW_BUY_GIFT_CARD) and
        // position 0 still returns 0.
        when (position) {
            VIEW_MERCHANT_GROUP -> return VIEW_MERCHANT_GROUP
        }
        if (showBuyGiftCardView) {
            return VIEW_BUY_GIFT_CARD
        }
        return VIEW_GIFT_CARDS
    }

    fun updateMerchantGroup(merchantGroup: MerchantGroup) {
        this.merchantGroup = merchantGroup
        notifyItemChanged(VIEW_MERCHANT_GROUP)
    }

    fun updateGiftCards(giftCards: List<GiftCard>) {
        this.giftCards = giftCards
        // While the buy form is showing, this refresh stores the list without displaying it; it is
        // shown when the gift card view is bound again.
        notifyItemChanged(VIEW_GIFT_CARDS)
    }

    // Gift card view listener

    override fun onBuyGiftCardClick() {
        // The flag is set before notifying, so the rebind reads the new view type.
        showBuyGiftCardView = true
        notifyItemChanged(VIEW_GIFT_CARDS)
    }

    override fun onShowExistingCardsClick() {
        showBuyGiftCardView = false
        notifyItemChanged(VIEW_GIFT_CARDS)
    }

}
