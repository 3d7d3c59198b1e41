/*
 * Hosts the allocations screen. onCreate gets the AllocationsViewModel, sets the shared
 * secondary-toolbar layout and, only on a fresh start, refreshes the repository data and shows
 * AllocationsFragment. onActivityResult refreshes again when a child screen returns RESULT_OK for
 * the request code it checks. onResume reports the screen name through sendScreen.
 */
package com.valtavio.consumer.features.allocations.views

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import com.valtavio.consumer.R
import com.valtavio.consumer.features.allocations.viewmodels.AllocationsViewModel
import com.valtavio.consumer.features.shared.DynamicActivity
import timber.log.Timber

class AllocationsActivity : DynamicActivity() {

    private lateinit var allocationsViewModel: AllocationsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // initialize view model
        val vm = ViewModelProviders.of(this).get(AllocationsViewModel::class.java)
        allocationsViewModel = vm

        // finish view setup
        setContentView(R.layout.shared_dynamic_content_activity_secondary_toolbar)

        // are we being recreated?
        if (savedInstanceState == null) {
            // no, so refresh data and display the main content
            vm.refreshData()

            // This is skipped when the activity is recreated, because the fragment manager
            // restores the existing fragment and the view model survives the configuration change.
            replaceMainContainerFragment(AllocationsFragment.newInstance(), AllocationsFragment.TAG)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Other request codes go to the DynamicActivity handling. A result other than OK for this
        // code is only logged, and no refresh is made.
        if (requestCode == 65535) {
            if (resultCode == Activity.RESULT_OK) {
                allocationsViewModel.refreshData()
            } else {
                Timber.e("resultCode is: $resultCode")
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onResume() {
        super.onResume()

        sendScreen(getString(R.string.ga_screen_allocations), 0, null)
    }

    companion object {

        /**
         * Callers start this screen with this Intent, which carries no extras.
         */
        fun newIntent(context: Context) = Intent(context, AllocationsActivity::class.java)

        private const val TAG = "AllocationsActivity"
    }
}
