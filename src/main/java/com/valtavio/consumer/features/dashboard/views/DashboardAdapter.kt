/*
 * Drives the dashboard list as a fixed set of rows. Until updateFeaturesLoading(false) is called,
 * it shows one loading row. After that, it shows an accounts panel at position 0 and a merchants
 * panel at positionMerchants. The data setters store the latest lists and ask for a single row to
 * be rebound, and onBindViewHolder pushes the stored lists into whichever panel holder it
 * receives.
 */
package com.valtavio.consumer.features.dashboard.views

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valtavio.consumer.features.accounts.models.Account
import com.valtavio.consumer.features.merchants.models.Merchant
import com.valtavio.consumer.features.shared.views.recyclerviewitems.LoadingView

/**
 * Consolidated recyclerview adapter for displaying different content types in the [DashboardFragment]
 */
class DashboardAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val TAG = "DashboardAdapter"

        // View types
        const val VIEW_LOADING = 0
        const val VIEW_ACCOUNTS = 1
        const val VIEW_MERCHANTS = 2
    }

    // Data
    // Boolean to track when our features are loading or loaded
    var featuresLoading = true
    var accounts: List<Account> = emptyList()
    /**
     * Replaced by reference in updateMerchants, so the adapter keeps whatever list instance the
     * caller passes.
     */
    var merchants: MutableList<Merchant> = ArrayList()

    // Positions
    val positionMerchants = 1

    /**
     * Example: while loading the count is 1; after loading it is 2, giving rows 0 and 1, because
     * positionMerchants is 1.
     */
    override fun getItemCount(): Int {
        // A single loading row while features are loading
        return if (featuresLoading) {
            1
            // Accounts plus merchants once features are loaded
        } else if (positionMerchants >= 0) {
            2
        } else {
            1
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Loading
        if (featuresLoading) return VIEW_LOADING
        // Accounts
        else if (position == 0) return VIEW_ACCOUNTS
        // Merchants
        else if (position == positionMerchants) return VIEW_MERCHANTS
        // Any position not matched above falls back to the loading row.
        return VIEW_LOADING
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder) {

            // Loading view
            is LoadingView.ViewHolder -> {

            }

            // Accounts view
            is AccountsPanelView.ViewHolder -> {
                holder.accountsPanelView.update(accounts = accounts)
            }

            // Merchants
            is MerchantsPanelView.ViewHolder -> {
                holder.merchantsPanelView.update(merchants)
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        when (viewType) {

            // Accounts
            VIEW_ACCOUNTS -> {
                val view = AccountsPanelView(parent.context)
                return AccountsPanelView.ViewHolder(view)
            }

            // Merchants
            VIEW_MERCHANTS -> {
                val view = MerchantsPanelView(parent.context)
                return MerchantsPanelView.ViewHolder(view)
            }

            // Default loading view
            else -> {
                val view = LoadingView(parent.context)
                return LoadingView.ViewHolder(view)
            }

        }
    }

    fun updateFeaturesLoading(featuresLoading: Boolean) {
        this.featuresLoading = featuresLoading
        // A full refresh is needed because the row count and every view type change together, from
        // one loading row to two panels.
        notifyDataSetChanged()
    }

    fun updateAccounts(accounts: List<Account>) {
        this.accounts = accounts
        // While loading, row 0 is the loading row, whose bind does nothing; the accounts are kept
        // and shown when updateFeaturesLoading rebinds everything.
        notifyItemChanged(0)
    }

    fun updateMerchants(merchants: MutableList<Merchant>) {
        this.merchants = merchants
        notifyItemChanged(positionMerchants)
    }



}
