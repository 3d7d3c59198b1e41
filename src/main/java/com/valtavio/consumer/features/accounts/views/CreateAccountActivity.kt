/*
 * Hosts the account creation screen by placing a CreateEditAccountFragment in the dynamic content
 * container and reporting the screen name on every resume. A resource flag decides whether the
 * window's contents are protected from screenshots.
 */
package com.valtavio.consumer.features.accounts.views

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager

import androidx.lifecycle.ViewModelProviders

import com.valtavio.consumer.R
import com.valtavio.consumer.features.accounts.viewmodels.CreateAccountViewModel
import com.valtavio.consumer.features.shared.DynamicActivity

class CreateAccountActivity : DynamicActivity() {

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, CreateAccountActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val viewModel = ViewModelProviders.of(this).get(CreateAccountViewModel::class.java)

        if (resources.getBoolean(R.bool.feature_secure_financial_screens)) {
            // Prevents user from taking screenshots and viewing it in task switcher
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }

        setContentView(R.layout.shared_dynamic_content_activity_secondary_toolbar)
        // After a configuration change the fragment manager restores the existing fragment, so the
        // fragment is added only on a fresh start, which avoids a second copy.
        if (savedInstanceState == null) {
            replaceMainContainerFragment(CreateEditAccountFragment.newInstance(),
                    CreateEditAccountFragment.TAG)
        }
    }

    override fun onResume() {
        super.onResume()
        sendScreen(getString(R.string.ga_screen_account_create), 0, null)
    }
}
