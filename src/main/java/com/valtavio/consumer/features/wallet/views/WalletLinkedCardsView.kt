/*
 * Shows a wallet row that summarizes linked cards: a warning text, colour and icon when there are
 * none, otherwise a label with the card count. The row registers itself as its own click listener
 * at construction and opens LinkedCardsActivity on any tap. The nested ViewHolder wraps it for use
 * in a RecyclerView.
 */
package com.valtavio.consumer.features.wallet.views

import android.content.Context
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.valtavio.consumer.R
import com.valtavio.consumer.features.linkedcards.models.LinkedCard
import com.valtavio.consumer.features.linkedcards.views.LinkedCardsActivity
import com.valtavio.consumer.features.shared.views.buttons.ListRowButton

class WalletLinkedCardsView(context: Context) : ListRowButton(context), View.OnClickListener {

    override fun onClick(view: View?) {
        context.startActivity(LinkedCardsActivity.newIntent(context))
    }

    fun update(linkedCards: List<LinkedCard>) {
        // Both branches set the text, colour and visibility of every view, so a row that moves
        // between states keeps nothing from the previous state.
        if (linkedCards.isEmpty()) {
            primaryTextView.text = resources.getString(R.string.wallet_linked_cards_none)
            primaryTextView.setTextColor(ContextCompat.getColor(context, R.color.color_warning))
            secondaryTextView.visibility = GONE
            val drawable = ContextCompat.getDrawable(context, R.drawable.ic_warning_black_24dp)!!
            // mutate() gives this drawable its own state, so the tint does not spread to other
            // drawables loaded from the same resource.
            drawable.mutate().setTint(ContextCompat.getColor(context, R.color.color_warning))
            imageView.setImageDrawable(drawable)
            imageView.visibility = View.VISIBLE
        } else {
            primaryTextView.text = resources.getString(R.string.wallet_linked_cards)
            primaryTextView.setTextColor(ContextCompat.getColor(context, R.color.text_on_dark))
            // The count is shown as plain text; for example, three cards show "3".
            secondaryTextView.text = "" + linkedCards.size
            secondaryTextView.visibility = VISIBLE
            imageView.visibility = GONE
        }

    }

    class ViewHolder(var walletLinkedCardsView: WalletLinkedCardsView) : RecyclerView.ViewHolder(walletLinkedCardsView)

    init {
        setOnClickListener(this)
    }
}
