/*
 * Shows the list of linked cards by placing LinkedCardsFragment in the shared container layout.
 * Screenshots are blocked when the secure-financial-screens flag is set, and the screen name is
 * reported on every resume.
 */
package com.valtavio.consumer.features.linkedcards.views

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager

import com.valtavio.consumer.R
import com.valtavio.consumer.features.shared.DynamicActivity

class LinkedCardsActivity : DynamicActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (resources.getBoolean(R.bool.feature_secure_financial_screens)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
        setContentView(R.layout.shared_dynamic_content_activity_secondary_toolbar)
        // Skipped on recreation, so the fragment the framework restores is not replaced by a
        // second copy.
        if (savedInstanceState == null) {
            replaceMainContainerFragment(
                LinkedCardsFragment.newInstance(),
                LinkedCardsFragment.TAG
            )
        }
    }

    override fun onResume() {
        super.onResume()
        sendScreen(getString(R.string.ga_screen_linked_cards))
    }

    companion object {
        @JvmStatic
        fun newIntent(context: Context) = Intent(context, LinkedCardsActivity::class.java)
    }
}
