/*
 * Hosts the savings accounts list screen: it creates an activity-scoped SavingsAccountsViewModel,
 * installs the main toolbar delegate, postpones the enter transition and adds
 * SavingsAccountsFragment on first creation only. Each resume reports the screen and asks the
 * ViewModel to refresh.
 */
package com.valtavio.consumer.features.accounts.views

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import com.valtavio.consumer.R
import com.valtavio.consumer.features.accounts.viewmodels.SavingsAccountsViewModel
import com.valtavio.consumer.features.navigation.MainToolbarDelegateDefault
import com.valtavio.consumer.features.shared.DynamicActivity
import com.valtavio.consumer.features.shared.SharedElementTransitionHelper

class SavingsAccountsActivity : DynamicActivity() {

    companion object {
        @JvmStatic
        fun newIntent(context: Context): Intent {
            return Intent(context, SavingsAccountsActivity::class.java)
        }
    }

    lateinit var savingsAccountsViewModel: SavingsAccountsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        savingsAccountsViewModel = ViewModelProviders.of(this).get(SavingsAccountsViewModel::class.java)

        mainToolbarDelegate = MainToolbarDelegateDefault(this)

        // Called before setContentView, so the entering transition is held back from the start.
        SharedElementTransitionHelper.postponeEnterTransitionUntilWindowDecorViewPreDraw(this)

        setContentView(R.layout.shared_dynamic_content_activity_main_and_secondary_toolbars)

        if (savedInstanceState == null) {
            replaceMainContainerFragment(SavingsAccountsFragment.newInstance(), SavingsAccountsFragment.TAG)
        }
    }

    override fun onResume() {
        super.onResume()

        sendScreen(getString(R.string.ga_screen_savings_accounts), 0, null)
        // Refreshing on every resume reloads the list when returning from a details or edit
        // screen.
        savingsAccountsViewModel.refreshData()
    }

}
