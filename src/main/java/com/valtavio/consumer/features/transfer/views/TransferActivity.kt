/*
 * Hosts the transfer screen: onCreate gets the activity-scoped TransferViewModel, marks the window
 * secure when the feature flag is set, installs the toolbar delegate and layout, and adds
 * TransferFragment on first creation only. Results from screens launched from here come back
 * through onActivityResult, which pushes them into the same ViewModel. A chosen User becomes
 * selectedToOption, and an OK result for request 65535 triggers refreshData. Non-OK results for
 * either code are only logged, and other request codes go to the superclass.
 */
package com.valtavio.consumer.features.transfer.views

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import androidx.lifecycle.ViewModelProviders
import com.valtavio.consumer.R
import com.valtavio.consumer.features.navigation.MainToolbarDelegateDefault
import com.valtavio.consumer.features.shared.DynamicActivity
import com.valtavio.consumer.features.shared.SharedElementTransitionHelper
import com.valtavio.consumer.features.transfer.viewmodels.TransferViewModel
import com.valtavio.consumer.features.users.models.User

class TransferActivity : DynamicActivity() {

    lateinit var transferViewModel: TransferViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this activity, so the hosted fragment can fetch the same instance, and it
        // outlives configuration changes.
        transferViewModel = ViewModelProviders.of(this).get(TransferViewModel::class.java)
        if (resources.getBoolean(R.bool.feature_secure_financial_screens)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
        mainToolbarDelegate = MainToolbarDelegateDefault(this)
        SharedElementTransitionHelper.postponeEnterTransitionUntilWindowDecorViewPreDraw(this)
        setContentView(R.layout.shared_dynamic_content_activity_main_toolbar)
        // On recreation the fragment manager restores the previous fragment, so adding one again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            replaceMainContainerFragment(TransferFragment.newInstance(), TransferFragment.TAG)
        }
    }

    override fun onResume() {
        super.onResume()
        sendScreen(getString(R.string.ga_screen_transfer), 0, null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CHOOSE_USER -> {
                if (resultCode == Activity.RESULT_OK) {
                    // TransferSearchFragment returns its pick under ARG_KEY_USER; if the extra is
                    // absent, the selection becomes null.
                    transferViewModel.selectedToOption.value = data?.getParcelableExtra<User>(ARG_KEY_USER)
                } else {
                    Log.e("TransferActivity", "$requestCode request resultCode is: $resultCode")
                }
            }
            65535 -> {
                if (resultCode == Activity.RESULT_OK) {
                    transferViewModel.refreshData()
                } else {
                    Log.e("TransferActivity", "$requestCode request resultCode is: $resultCode")
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {
        const val ARG_KEY_USER = "com.valtavio.consumer.user"
        const val REQUEST_CHOOSE_USER = 100

        fun newIntent(context: Context): Intent = Intent(context, TransferActivity::class.java)
    }
}
