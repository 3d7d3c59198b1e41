/*
 * Opens the email verification screen from a link. The link's path supplies an email GUID and a
 * code, which go into an activity-scoped VerifyEmailViewModel. VerifyEmailFragment, which shares
 * that view model, is then placed in the main container.
 */
package com.valtavio.consumer.features.authentication.views

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.ViewModelProviders

import com.valtavio.consumer.R
import com.valtavio.consumer.features.authentication.models.VerifyEmailData
import com.valtavio.consumer.features.authentication.viewmodels.VerifyEmailViewModel
import com.valtavio.consumer.features.shared.DynamicActivity

class VerifyEmailActivity : DynamicActivity() {

    companion object {
        @JvmStatic
        fun newIntent(context: Context): Intent = Intent(context, VerifyEmailActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.shared_dynamic_content_activity_secondary_toolbar)
        // When the intent carries no link data, as when it is built by newIntent, no verification
        // data is set.
        intent.data?.let {
            val paths = it.pathSegments
            // Four path segments: /a/b/GUID/CODE gives [a, b, GUID, CODE]. A missing one is sent
            // empty, which the server refuses.
            val emailGuid = paths.getOrNull(2) ?: ""
            val verificationCode = paths.getOrNull(3) ?: ""
            ViewModelProviders.of(this).get(VerifyEmailViewModel::class.java).setVerifyEmailData(VerifyEmailData(emailGuid, verificationCode))
        }
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing one, so a second copy is not added.
        if (savedInstanceState == null) replaceMainContainerFragment(VerifyEmailFragment.newInstance(), VerifyEmailFragment.TAG)
    }

    override fun onResume() {
        super.onResume()
        sendScreen(getString(R.string.ga_screen_verify_email), 0, null)
    }
}
