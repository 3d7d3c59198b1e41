/*
 * Hosts the change-password screen opened from a deep link. It can block screenshots, passes the
 * guid from the link to the activity-scoped ChangePasswordViewModel, and adds
 * ChangePasswordFragment, which shares that view model and shows the form.
 */
package com.valtavio.consumer.features.authentication.views

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager

import androidx.lifecycle.ViewModelProviders

import com.valtavio.consumer.R
import com.valtavio.consumer.features.authentication.viewmodels.ChangePasswordViewModel
import com.valtavio.consumer.features.shared.DynamicActivity

class ChangePasswordActivity : DynamicActivity() {

    companion object {
        @JvmStatic
        fun newIntent(context: Context): Intent {
            return Intent(context, ChangePasswordActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // FLAG_SECURE keeps this window out of screenshots and the recent-apps preview, but only
        // when the feature resource is true.
        if (resources.getBoolean(R.bool.feature_secure_financial_screens)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }

        setContentView(R.layout.shared_dynamic_content_activity_secondary_toolbar)

        intent.data?.let { data ->
            // The third path segment of the deep link carries the forgot-password guid; a link
            // without one is checked as an empty guid, which the server refuses as invalid.
            val forgotPasswordGuid = data.pathSegments.getOrNull(2) ?: ""
            // The view model is scoped to the activity, so the fragment, which asks with
            // requireActivity(), gets this same instance with the guid already set.
            val changePasswordViewModel =
                ViewModelProviders.of(this@ChangePasswordActivity)[ChangePasswordViewModel::class.java]
            changePasswordViewModel.setForgotPasswordGuid(forgotPasswordGuid)
        }

        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would put a second copy on screen.
        if (savedInstanceState == null) {
            replaceMainContainerFragment(
                ChangePasswordFragment.newInstance(),
                ChangePasswordFragment.TAG
            )
        }
    }

    override fun onResume() {
        super.onResume()
        sendScreen(getString(R.string.ga_screen_change_password), 0, null)
    }
}
