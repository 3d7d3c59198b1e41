/*
 * Hosts the edit screen for one savings account. It reuses CreateEditAccountFragment and passes
 * the account guid from the launching intent into an activity-scoped EditSavingsAccountViewModel.
 * The options menu offers deletion behind a confirmation dialog whose positive button calls the
 * view model's deleteAccount. newIntent and onCreate share the "account_guid" extra key, so the
 * guid has to arrive through newIntent for deletion to work.
 */
package com.valtavio.consumer.features.accounts.views

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders

import com.valtavio.consumer.R
import com.valtavio.consumer.features.accounts.viewmodels.EditSavingsAccountViewModel
import com.valtavio.consumer.features.shared.DynamicActivity

class EditSavingsAccountActivity : DynamicActivity() {

    companion object {
        @JvmStatic
        fun newIntent(context: Context, accountGuid: String): Intent {
            val intent = Intent(context, EditSavingsAccountActivity::class.java)
            intent.putExtra("account_guid", accountGuid)
            return intent
        }

        /**
         * RESULT_FIRST_USER is 1, so this result code is 2, which keeps it apart from the
         * platform's OK and canceled codes.
         */
        const val RESULT_DELETED = Activity.RESULT_FIRST_USER + 1
    }

    lateinit var editSavingsAccountViewModel: EditSavingsAccountViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        editSavingsAccountViewModel = ViewModelProviders.of(this)
                .get(EditSavingsAccountViewModel::class.java)

        setContentView(R.layout.shared_dynamic_content_activity_secondary_toolbar)
        // A missing extra or guid leaves the guid unset, and deleteAccount in the view model then
        // fails on its non-null assertion.
        intent.extras?.let { bundle ->
            bundle.getString("account_guid")?.let {
                editSavingsAccountViewModel.setAccountGuid(it)
            }
        }

        if (savedInstanceState == null) {
            replaceMainContainerFragment(CreateEditAccountFragment.newInstance(),
                    CreateEditAccountFragment.TAG)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.edit_savings_account, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_delete_savings_account -> {
                val builder = AlertDialog.Builder(this)
                builder.setMessage(R.string.edit_savings_account_delete_confirm)

                builder.setPositiveButton(R.string.edit_savings_account_delete_confirm_button) { _, _ ->
                    editSavingsAccountViewModel.deleteAccount()
                }

                builder.setNegativeButton(R.string.edit_savings_account_delete_confirm_button_negative) { dialog, _ -> dialog.dismiss() }

                val deleteAccountConfirmDialog = builder.create()
                deleteAccountConfirmDialog.show()
                // Returning true marks the menu item as handled, and the account is deleted only
                // if the user confirms.
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        sendScreen(getString(R.string.ga_screen_account_edit), 0, null)
    }
}
