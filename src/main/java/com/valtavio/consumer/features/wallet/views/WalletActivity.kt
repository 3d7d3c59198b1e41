/*
 * Hosts the wallet screen. It gets a WalletViewModel scoped to this activity and places a
 * WalletFragment in the main container on first creation. It asks the view model to refresh
 * whenever the activity starts, or when a REQUEST_ORDER_GPR result comes back with RESULT_OK.
 */
package com.valtavio.consumer.features.wallet.views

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
import com.valtavio.consumer.features.wallet.viewmodels.WalletViewModel

class WalletActivity : DynamicActivity() {
    /**
     * Assigned in onCreate. onStart and onActivityResult both read it, so it must be set before
     * either of them runs.
     */
    lateinit var walletViewModel: WalletViewModel

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_ORDER_GPR -> {
                if (resultCode == Activity.RESULT_OK) {
                    walletViewModel.refreshData()
                } else {
                    Log.e("WalletActivity", "resultCode is: $resultCode")
                }
            }
            else -> {
                // Request codes other than REQUEST_ORDER_GPR are left for the base class to
                // handle.
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        walletViewModel = ViewModelProviders.of(this).get(WalletViewModel::class.java)

        // When this resource flag is true, FLAG_SECURE keeps the window contents out of
        // screenshots and off non-secure displays.
        if (resources.getBoolean(R.bool.feature_secure_financial_screens)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }

        mainToolbarDelegate = MainToolbarDelegateDefault(this)
        toolbarDelegate = null
        setContentView(R.layout.shared_dynamic_content_activity_main_toolbar)
        // On recreation the fragment manager restores the existing WalletFragment. Adding it and
        // postponing the transition only on first creation avoids stacking a duplicate fragment.
        if (savedInstanceState == null) {
            SharedElementTransitionHelper.postponeEnterTransitionUntilWindowDecorViewPreDraw(this)
            replaceMainContainerFragment(WalletFragment.newInstance(), WalletFragment.TAG)
        }
    }

    override fun onResume() {
        super.onResume()
        this.sendScreen(getString(R.string.ga_screen_wallet), 0, null)
    }

    override fun onStart() {
        super.onStart()
        // Refreshes every time the activity becomes visible, including when the user returns from
        // another screen.
        walletViewModel.refreshData()
    }

    companion object {
        const val REQUEST_ORDER_GPR = 100

        @JvmStatic
        fun newIntent(context: Context): Intent {
            return Intent(context, WalletActivity::class.java)
        }
    }
}
