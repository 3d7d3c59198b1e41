package com.valtavio.consumer.features.invitations

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.valtavio.consumer.R
import com.valtavio.consumer.features.shared.DynamicActivity
import com.valtavio.consumer.features.shared.SharedElementTransitionHelper

/**
 * Activity who will have the [InviteUserFragment] which provides user the option to
 * send an invite to a person.
 */

class InviteUserActivity : DynamicActivity() {

    companion object {

        /**
         * Generates an intent to help launch this activity.
         * @param applicationContext The context used to build the intent.
         * @return The intent to launch this activity.
         */

        @JvmStatic
        fun newIntent(applicationContext: Context): Intent {
            return Intent(applicationContext, InviteUserActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.shared_dynamic_content_activity_secondary_toolbar)
        // The enter transition is postponed before the fragment is added, so shared elements wait
        // for the first pre-draw.
        SharedElementTransitionHelper.postponeEnterTransitionUntilWindowDecorViewPreDraw(this)
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, so adding again would stack a duplicate.
        if (savedInstanceState == null) {
            replaceMainContainerFragment(InviteUserFragment.newInstance(), InviteUserFragment.TAG)
        }
    }
    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to this screen logs another screen view.
        sendScreen(getString(R.string.ga_screen_invite_user), 0, null)
    }
}
