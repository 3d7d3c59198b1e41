/*
 * Binds a list of accounts to a RecyclerView with one AccountCardView row per account and a single
 * view type.
 */
package com.valtavio.consumer.features.accounts.views

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valtavio.consumer.features.accounts.models.Account
import com.valtavio.consumer.features.accounts.views.recyclerviewitems.AccountCardView

class SavingsAccountsAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var accounts: List<Account> = listOf()

    /**
     * Replaces the whole list and rebinds every row; there is no item diffing, so row animations
     * are lost.
     */
    fun updateData(data: List<Account>) {
        this.accounts = data
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return accounts.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = AccountCardView(parent.context)
        return AccountCardView.ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders of any other type are left unbound, though onCreateViewHolder only creates
        // AccountCardView holders.
        when (holder) {
            is AccountCardView.ViewHolder -> {
                holder.accountCardView.update(accounts[position])
            }
        }
    }

}
