/*
 * Shows linked cards as RecyclerView rows, each with a network or account icon, a label line and,
 * for expired cards, a red expiry line. The adapter holds the current list and passes each row's
 * card plus both click callbacks to ViewHolder.bind. bind derives the label and icon from
 * cardTypeId, networkSourceId, nickname and identifier. A tap calls clickListener for a live card
 * and expiredClickListener for an expired one, so the caller decides how expired cards react.
 */
package com.valtavio.consumer.features.linkedcards.views

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.valtavio.consumer.R
import com.valtavio.consumer.common.extensions.inflate
import com.valtavio.consumer.features.linkedcards.models.LinkedCard
import com.valtavio.consumer.utilities.UiUtils

class FundingSourceAdapter(
    var items: List<LinkedCard>,
    private val clickListener: (LinkedCard) -> Unit,
    private val expiredClickListener: (LinkedCard) -> Unit
) :
    RecyclerView.Adapter<FundingSourceAdapter.ViewHolder>() {

    override fun getItemCount(): Int = items.count()

    /**
     * Swaps the whole list and rebinds every visible row with no diffing, so any change redraws
     * all rows.
     */
    fun updateFundingSources(newList: List<LinkedCard>) {
        items = newList
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) =
        holder.bind(items[position], clickListener, expiredClickListener)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(parent.inflate(R.layout.list_row_funding_source))

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // Runs each time a recycled row view is reused, so the branches below set every view
        // property they touch; otherwise a row could keep state from an earlier card.
        fun bind(
            item: LinkedCard,
            clickListener: (LinkedCard) -> Unit,
            expiredClickListener: (LinkedCard) -> Unit
        ) {
            itemView.run {
                // Picks the name shown before the identifier. When nickname equals identifier
                // there is no separate nickname, so networkSourceId 1 gives "VISA", 3 gives
                // "MasterCard" and anything else gives null. Otherwise the nickname is used, cut
                // to 14 characters plus "…" when longer: "My Weekend Travel Card" (22 characters)
                // becomes "My Weekend Tra…". A null nickname falls back to identifier, which may
                // itself be null.
                val cardType = when {
                    item.identifier != null
                            && item.nickname != null
                            && item.identifier == item.nickname -> when (item.networkSourceId) {
                        1 -> "VISA"
                        3 -> "MasterCard"
                        else -> null
                    }
                    item.nickname == null -> item.identifier
                    item.nickname.length > 14 -> item.nickname.replaceRange(
                        14 until item.nickname.length,
                        "…"
                    )
                    else -> item.nickname
                }

                // Rows with cardTypeId 1 show the available balance as a dollar amount instead of
                // a card number. Other rows use the two-argument string when a name was found, and
                // the identifier alone when it was not.
                val accountNumber = if (item.cardTypeId == 1) {
                    resources.getString(
                        R.string.gift_card_buy_payment_method_spending_account, UiUtils
                            .formatDollarAmount(item.availableBalance)
                    )
                } else {
                    if (cardType != null) {
                        resources.getString(
                            R.string.linked_card_number_precursor_alt,
                            cardType,
                            item.identifier
                        )
                    } else {
                        resources.getString(R.string.linked_card_number_precursor, item.identifier)
                    }
                }
                // Uses the same precedence as the label, so cardTypeId 1 wins over the network. An
                // unknown network yields null, which clears the image.
                val cardTypeDrawable = when {
                    item.cardTypeId == 1 -> R.drawable.ic_linked_spending_account_dark
                    item.networkSourceId == 1 -> R.drawable.ic_visa
                    item.networkSourceId == 3 -> R.drawable.ic_mastercard
                    else -> null
                }
                findViewById<ImageView>(R.id.card_iv).setImageDrawable(
                    cardTypeDrawable?.let { drawable -> ContextCompat.getDrawable(context, drawable) }
                )
                findViewById<TextView>(R.id.funding_tv).text = accountNumber
                //set expiration

                if (item.isExpired) {
                    // Expired cards get red label text and a visible expiry line. The else branch
                    // resets both, because a recycled view may still carry an expired card's red
                    // text.
                    findViewById<TextView>(R.id.expr_date_tv).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.funding_tv).setTextColor(Color.RED)
                    findViewById<TextView>(R.id.expr_date_tv).text =
                        resources.getString(
                            R.string.expired_card_date_resource,
                            item.expirationDate()
                        )
                } else {
                    // INVISIBLE keeps the expiry line's space in the layout, where GONE would
                    // collapse it.
                    findViewById<TextView>(R.id.expr_date_tv).visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.funding_tv).setTextColor(Color.BLACK)
                }
                // The listener captures this bind's item and is replaced on every rebind, so a tap
                // always reports the card currently shown.
                this.setOnClickListener {
                    if (!item.isExpired) {
                        clickListener(item)
                    } else {
                        expiredClickListener(item)
                    }
                }
            }
        }
    }
}
