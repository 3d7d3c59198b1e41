/*
 * Renders each linked card as a RecyclerView row with a checkmark for the selected card, a network
 * or account icon, a label and an options icon. The adapter keeps the list in items and passes
 * each card and both callbacks to ViewHolder.bind. For an expired card the options icon becomes a
 * red delete icon and a red expiry line appears. A tap goes to expiredClickListener for expired
 * cards and to clickListener for all others.
 */
package com.valtavio.consumer.features.linkedcards.views

import android.content.res.ColorStateList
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

class LinkedCardsAdapter(
    linkedCards: List<LinkedCard>,
    private val clickListener: (LinkedCard) -> Unit,
    private val expiredClickListener: (LinkedCard) -> Unit
) : RecyclerView.Adapter<LinkedCardsAdapter.ViewHolder>() {

    /**
     * Public and mutable; setLinkedCards is the way to replace it that also refreshes the rows.
     */
    var items = linkedCards

    override fun getItemCount(): Int = this.items.count()

    /**
     * Replaces the list and rebinds all rows, with no diffing.
     */
    fun setLinkedCards(cards: List<LinkedCard>) {
        items = cards
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) =
        holder.bind(items[position], clickListener, expiredClickListener)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(parent.inflate(R.layout.list_row_linked_card))

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(
            item: LinkedCard,
            clickListener: (LinkedCard) -> Unit,
            expiredClickListener: (LinkedCard) -> Unit
        ) {
            itemView.run {
                // INVISIBLE rather than GONE keeps the checkmark's space in the layout whether or
                // not the row is selected.
                findViewById<ImageView>(R.id.linkedCardCheckmark).visibility =
                    if (item.isSelected) View.VISIBLE else View.INVISIBLE

                // Uses the same naming rule as the funding-source row. When nickname equals
                // identifier, the network name is used (1 is "VISA", 3 is "MasterCard", otherwise
                // null). A nickname over 14 characters is cut to 14 plus "…", so "Groceries And
                // Gas Card" (22 characters) shows "Groceries And …". A null nickname falls back to
                // identifier.
                val cardType = when {
                    item.identifier != null
                            && item.nickname != null
                            && item.identifier == item.nickname -> when (item.networkSourceId) {
                                1 -> "VISA"
                                3 -> "MasterCard"
                                else -> null
                            }
                    item.nickname == null -> item.identifier
                    item.nickname.length > 14 -> item
                        .nickname.replaceRange(14 until item.nickname.length, "…")
                    else -> item.nickname
                }

                // Spending-account rows (cardTypeId 1) show fixed text instead of a balance or
                // number. Other rows build the label from cardType and identifier, or from
                // identifier alone when cardType is null.
                val cardIdentifier = if(item.cardTypeId ==1){"Spending Account"}
                else{
                    if(cardType != null){
                        resources.getString(R.string.linked_card_number_precursor_alt, cardType, item.identifier)
                    } else {
                        resources.getString(R.string.linked_card_number_precursor, item.identifier)
                }
                }

                // cardTypeId 1 takes precedence over networkSourceId. A null result clears any
                // icon left by a previous card on this recycled view.
                val linkedCardImageResId = when {
                    item.cardTypeId == 1 -> R.drawable.ic_linked_spending_account_dark
                    item.networkSourceId == 1 -> R.drawable.ic_visa
                    item.networkSourceId == 3 -> R.drawable.ic_mastercard
                    else -> null
                }
                findViewById<ImageView>(R.id.linkedCardTypeImage)
                    .setImageDrawable(linkedCardImageResId?.let { resId -> ContextCompat.getDrawable(context, resId) })
                findViewById<TextView>(R.id.linkedCardIdentifier).text = cardIdentifier

                //set expiration
                if (item.isExpired) {
                    // The expired branch turns the options icon into a red delete icon and shows
                    // the expiry line in red. The else branch restores the accent-tinted "more"
                    // icon, because recycled views keep whatever the last bind set.
                    findViewById<ImageView>(R.id.linkedCardOptionsImage).setImageResource(R.drawable.ic_delete_black_24dp)
                    findViewById<ImageView>(R.id.linkedCardOptionsImage).imageTintList =
                        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.red))
                    findViewById<TextView>(R.id.linkedCardExpiration).setTextColor(Color.RED)
                    findViewById<TextView>(R.id.linkedCardExpiration).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.linkedCardExpiration).text =
                        resources.getString(
                            R.string.expired_card_date_resource,
                            item.expirationDate()
                        )
                } else {
                    // Hides the expiry line while keeping its space in the layout.
                    findViewById<TextView>(R.id.linkedCardExpiration).visibility = View.INVISIBLE
                    findViewById<ImageView>(R.id.linkedCardOptionsImage).setImageResource(R.drawable.ic_more_horiz_black_24dp)
                    findViewById<ImageView>(R.id.linkedCardOptionsImage).imageTintList =
                        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_accent))
                }

                // The lambda captures this bind's card, so a tap reports the card currently
                // displayed and sends expired ones to expiredClickListener.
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
