/*
 * Connects the toolbar view in the hosting activity to a MainToolbarViewModel scoped to that
 * activity. It first finds the toolbar and applies a per-activity update, then observes three
 * LiveData streams from the view model to hide the balance, show the balance amount and hide the
 * transfer action. Call initializeMainToolbar after the activity's layout with toolbar_main is
 * set, and before anything reads mainToolbar, since that property is assigned only here.
 */
package com.valtavio.consumer.features.navigation

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.valtavio.consumer.R
import com.valtavio.consumer.features.accounts.models.SpendingAccount
import com.valtavio.consumer.features.more.MoreActivity
import com.valtavio.consumer.features.transfer.views.TransferActivity
import com.valtavio.consumer.features.wallet.views.TransactionHistoryActivity
import com.valtavio.consumer.features.wallet.views.WalletActivity
import com.valtavio.consumer.networking.NetworkResource
import com.valtavio.consumer.networking.NetworkStatus

import timber.log.Timber

class MainToolbarDelegateDefault(private val activity: AppCompatActivity) : MainToolbarDelegate
{
    override lateinit var mainToolbar: MainToolbar
        private set

    private lateinit var mainToolbarViewModel: MainToolbarViewModel

    override fun initializeMainToolbar()
    {
        mainToolbar = activity.findViewById(R.id.toolbar_main)

        // Any activity type not listed here gets no update call, and WalletActivity and
        // TransactionHistoryActivity pass the same argument.
        when (activity)
        {
            is WalletActivity -> mainToolbar.update(2)
            is TransactionHistoryActivity -> mainToolbar.update(2)
            is TransferActivity -> mainToolbar.update(4)
            is MoreActivity -> mainToolbar.update(3)
        }

        // ViewModelProviders.of(activity) returns the same view model instance across
        // configuration changes of this activity.
        mainToolbarViewModel = ViewModelProviders.of(activity).get(MainToolbarViewModel::class.java)

        // Only a true value acts, and nothing here shows the balance again after it has been
        // hidden.
        mainToolbarViewModel.hideBalance().observe(activity, Observer<Boolean>()
        {
            hide -> if (hide!!) mainToolbar.hideBalance()
        })

        mainToolbarViewModel.getSpendingAccount().observe(activity, Observer<NetworkResource<SpendingAccount>>()
        {
            resource -> when (resource)
            {
                // A null resource is only logged and leaves the toolbar's balance unchanged.
                null -> Timber.e(Exception("spending account returned null"))
                else -> when (resource!!.status)
                {
                    // Only SUCCESS updates the balance, and every other status is logged as an
                    // error.
                    NetworkStatus.SUCCESS -> mainToolbar.updateBalance(resource.data!!.balance!!)
                    else -> Timber.e(Exception("spending account error"))
                }
            }
        })

        mainToolbarViewModel.showTransferMoney().observe(activity, Observer<Boolean>()
        {
            // This is the inverse of the balance flag: only a false value acts, by hiding the
            // transfer action.
            show -> if (!show!!) mainToolbar.hideTransferMoney()
        })
    }
}
