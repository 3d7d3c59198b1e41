/*
 * Hosts the transaction history screen for one account, or for no account when the id is empty.
 * `onCreate` hands the account id from the intent to the view model and picks a layout from
 * whether the id is empty. It then adds the history fragment on first creation only. `newIntent`
 * builds the intent that carries the id.
 */
package com.valtavio.consumer.features.wallet.views

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.WindowManager
import androidx.lifecycle.ViewModelProviders
import com.valtavio.consumer.R
import com.valtavio.consumer.features.navigation.MainToolbarDelegateDefault
import com.valtavio.consumer.features.shared.DynamicActivity
import com.valtavio.consumer.features.wallet.viewmodels.TransactionHistoryViewModel

class TransactionHistoryActivity : DynamicActivity() {

	lateinit var transactionHistoryViewModel: TransactionHistoryViewModel

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		transactionHistoryViewModel = ViewModelProviders.of(this).get(TransactionHistoryViewModel::class.java)

		// Block screenshots of this screen when the secure financial screens feature is on
		if(resources.getBoolean(R.bool.feature_secure_financial_screens)) {
			window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
		}

		intent.extras?.let { extras ->
			if (extras.containsKey(ARG_KEY_ACCOUNT_GUID)) {
				val accountGuid = extras.getString(ARG_KEY_ACCOUNT_GUID)
				transactionHistoryViewModel.setAccountGuid(accountGuid)
				// Example: `newIntent(context, null)` still stores the key, so `containsKey` is
				// true and `isEmpty(null)` is true. The screen then gets both main and secondary
				// toolbars with a default main toolbar delegate, while a non-empty id gets only
				// the secondary toolbar.
				if (TextUtils.isEmpty(accountGuid)) {
					mainToolbarDelegate = MainToolbarDelegateDefault(this)
					setContentView(R.layout.shared_dynamic_content_activity_main_and_secondary_toolbars)
				} else {
					setContentView(R.layout.shared_dynamic_content_activity_secondary_toolbar)
				}
			}
		}

		// After recreation the fragment manager restores the existing fragment, so replacing it
		// again would discard that fragment's state.
		if (savedInstanceState == null) {
			replaceMainContainerFragment(TransactionHistoryFragment.newInstance(), TransactionHistoryFragment.TAG)
		}
	}

	override fun onResume() {
		super.onResume()
		sendScreen(getString(R.string.ga_screen_transaction_history), 0, null)
	}

	companion object {

		const val ARG_KEY_ACCOUNT_GUID = "account_guid"

		@JvmStatic
		fun newIntent(context: Context, accountGuid: String?): Intent {
			val intent = Intent(context, TransactionHistoryActivity::class.java)
			intent.putExtra(ARG_KEY_ACCOUNT_GUID, accountGuid)
			return intent
		}
	}
}
