/*
 * Hosts the savings account details screen: it puts the account guid from its launching intent
 * into an activity-scoped SavingsAccountDetailsViewModel and shows SavingsAccountDetailsFragment,
 * which obtains the same ViewModel instance through the activity. The options menu reads that
 * ViewModel's loaded account to decide whether the edit action stays usable. Choosing edit starts
 * EditSavingsAccountActivity for result with request code 101, and a result code of 2 from it
 * closes this screen too.
 */
package com.valtavio.consumer.features.accounts.views

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.lifecycle.ViewModelProviders
import com.valtavio.consumer.R
import com.valtavio.consumer.features.accounts.viewmodels.SavingsAccountDetailsViewModel
import com.valtavio.consumer.features.shared.DynamicActivity
import com.valtavio.consumer.networking.NetworkStatus

class SavingsAccountDetailsActivity : DynamicActivity() {

    companion object {
        @JvmStatic
        fun newIntent(context: Context, accountGuid: String): Intent {
            val intent = Intent(context, SavingsAccountDetailsActivity::class.java)
            intent.putExtra("account_guid", accountGuid)
            return intent
        }
    }

    lateinit var savingsAccountDetailsViewModel: SavingsAccountDetailsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        savingsAccountDetailsViewModel = ViewModelProviders.of(this).get(SavingsAccountDetailsViewModel::class.java)

        setContentView(R.layout.shared_dynamic_content_activity_secondary_toolbar)

        // With no guid extra the ViewModel's guid is never set here, so the edit action's non-null
        // assertion on accountGuid would throw.
        intent.extras?.getString("account_guid")?.let { accountGuid ->
            savingsAccountDetailsViewModel.setAccountGuid(accountGuid)
        }

        // Only adds the fragment on first creation; after recreation the fragment manager restores
        // the existing one, so adding again would stack a duplicate.
        if (savedInstanceState == null) {
            replaceMainContainerFragment(SavingsAccountDetailsFragment.newInstance(), SavingsAccountDetailsFragment.TAG)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.savings_account_details, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {

        val editItem = menu.findItem(R.id.action_edit_savings_account)
        if (editItem != null) {
            // Disable the edit action when the loaded account isn't editable.
            if (savingsAccountDetailsViewModel.account.value?.status == NetworkStatus.SUCCESS
                    && savingsAccountDetailsViewModel.account.value!!.data?.isEditable != 1) {
                // Clearing icon and title as well as disabling hides the action visually. The item
                // is only changed once the load reports SUCCESS, so it stays as inflated while
                // loading or after a failure; with SUCCESS and isEditable 0, or with null data, it
                // is disabled, and with isEditable 1 it is left alone.
                editItem.icon = null
                editItem.title = null
                editItem.isEnabled = false
            }
        }

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_edit_savings_account -> {
                // Request code 101 must match the branch in onActivityResult; the guid must
                // already be set, or the non-null assertion throws.
                startActivityForResult(EditSavingsAccountActivity.newIntent(this, savingsAccountDetailsViewModel.accountGuid.value!!),
                    101)
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            101 -> {

                // Any result code other than 2, such as a plain cancel, leaves this screen open.
                when (resultCode) {
                    // Finish so we are no longer in the savings account details.
                    2 -> {
                        supportFinishAfterTransition()
                    }
                }
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reports the screen name on every resume, including returns from the edit screen.
        sendScreen(getString(R.string.ga_screen_savings_account_details), 0, null)
    }

}
