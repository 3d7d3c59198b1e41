/*
 * Backs the horizontal accounts strip with one card per account, followed by a single
 * call-to-action item shown as the no-savings-accounts prompt. The item count is always one more
 * than the size of the accounts list. The view type for each position decides which holder is
 * created and how onBindViewHolder fills it.
 */
package com.valtavio.consumer.features.dashboard.views

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valtavio.consumer.features.accounts.models.Account
import com.valtavio.consumer.features.accounts.views.recyclerviewitems.SmallAccountCardView
import com.valtavio.consumer.features.shared.views.recyclerviewitems.CallToActionView

class AccountsPanelAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val VIEW_ACCOUNT = 0
        const val VIEW_CREATE_ACCOUNT = 1
    }

    override fun getItemViewType(position: Int): Int {
        // The last position, index accounts.size, is the call-to-action. With two accounts,
        // positions 0 and 1 are cards and position 2 is the prompt; with none, position 0 is the
        // prompt.
        if (accounts.isEmpty() || position == accounts.size) {
            return VIEW_CREATE_ACCOUNT
        }
        return VIEW_ACCOUNT
    }


    // region Data Members
    // ============================

    var accounts: MutableList<Account> = mutableListOf()

    // ============================
    // endregion


    // region Overriding RecyclerView.Adapter
    // ============================

    override fun getItemCount(): Int {
        return accounts.size + 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VIEW_ACCOUNT) {
            val smallAccountCardView = SmallAccountCardView(parent.context)
            return SmallAccountCardView.ViewHolder(smallAccountCardView)
        } else {
            val callToActionView = CallToActionView(parent.context)
            return CallToActionView.ViewHolder(callToActionView)
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Branches on the holder class, which matches the view type chosen for that position, so
        // accounts[position] is only read for indices below accounts.size.
        if (viewHolder is SmallAccountCardView.ViewHolder) {
            viewHolder.smallAccountCardView.update(accounts[position])
        } else if (viewHolder is CallToActionView.ViewHolder) {
            viewHolder.callToActionView.update(CallToActionView.TYPE_NO_SAVINGS_ACCOUNTS)
        }

    }

    // ============================
    // endregion
}
