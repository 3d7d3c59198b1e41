/*
 * Hosts the settings screen. It sets the secondary-toolbar layout, puts a SettingsFragment in the
 * main container and reports a screen view each time it resumes; newIntent builds the Intent that
 * opens it.
 */
package com.valtavio.consumer.features.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.valtavio.consumer.R
import com.valtavio.consumer.features.shared.DynamicActivity

class SettingsActivity : DynamicActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.shared_dynamic_content_activity_secondary_toolbar)

        // After recreation the fragment manager restores the old SettingsFragment, so adding
        // another would stack a duplicate.
        if (savedInstanceState == null) {
            replaceMainContainerFragment(SettingsFragment.newInstance(), SettingsFragment.TAG)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, not just on first creation.
        sendScreen(getString(R.string.ga_screen_settings), 0, null)
    }

    companion object {
        @JvmStatic
        fun newIntent(context: Context) = Intent(context, SettingsActivity::class.java)
    }
}
