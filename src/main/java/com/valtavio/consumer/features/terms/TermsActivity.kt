/*
 * Hosts the terms screen. On first creation it sets a shared layout, holds the enter transition
 * until the window decor is about to draw, and puts a TermsFragment in the main container. Each
 * resume reports the screen name through sendScreen.
 */
package com.valtavio.consumer.features.terms

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.valtavio.consumer.R
import com.valtavio.consumer.features.shared.DynamicActivity
import com.valtavio.consumer.features.shared.SharedElementTransitionHelper

class TermsActivity : DynamicActivity() {

    override fun onResume() {
        super.onResume()
        sendScreen(getString(R.string.ga_screen_terms), 0, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.shared_dynamic_content_activity_secondary_toolbar)
        SharedElementTransitionHelper.postponeEnterTransitionUntilWindowDecorViewPreDraw(this)
        // Only on a fresh start, so a recreated activity keeps the fragment restored from saved
        // state.
        if (savedInstanceState == null) {
            replaceMainContainerFragment(TermsFragment(), TermsFragment.TAG)
        }
    }

    companion object {
        fun newIntent(context: Context) =
            Intent(context, TermsActivity::class.java)
    }
}
