/*
 * Hosts TransferSearchFragment as a picker screen: newIntent tags the launch with ACTION_PICK, and
 * the fragment ends this activity with an OK result carrying the chosen User. The window is marked
 * secure when the feature flag resource is true, and the fragment is added only on first creation.
 */
package com.valtavio.consumer.features.transfer.views

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.lifecycle.ViewModelProviders
import com.valtavio.consumer.R
import com.valtavio.consumer.features.shared.DynamicActivity
import com.valtavio.consumer.features.transfer.viewmodels.TransferSearchViewModel

class TransferSearchActivity : DynamicActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The result is discarded; this creates the activity-scoped TransferSearchViewModel up
        // front, and the fragment later gets this same instance.
        ViewModelProviders.of(this).get(TransferSearchViewModel::class.java)
        if (resources.getBoolean(R.bool.feature_secure_financial_screens)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
        setContentView(R.layout.shared_dynamic_content_activity_secondary_toolbar)
        if (savedInstanceState == null) {
            replaceMainContainerFragment(TransferSearchFragment.newInstance(), TransferSearchFragment.TAG)
        }
    }

    override fun onResume() {
        super.onResume()
        sendScreen(getString(R.string.ga_screen_transfer_search), 0, null)
    }

    companion object {
        fun newIntent(context: Context): Intent =
                Intent(context, TransferSearchActivity::class.java)
                        .setAction(Intent.ACTION_PICK)
    }
}
