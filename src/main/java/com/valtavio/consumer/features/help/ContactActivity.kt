/*
 * Opens the member-services contact screen by hosting a ContactFragment and handing it the contact
 * type id and optional variable strings that came in the launching intent. The companion factories
 * build those intents. onCreate chooses the toolbar, sets the layout, postpones the enter
 * transition and adds the fragment only on first creation. onResume reports the screen view.
 */
package com.valtavio.consumer.features.help

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.valtavio.consumer.R
import com.valtavio.consumer.features.navigation.ToolbarDelegateTitleOnly
import com.valtavio.consumer.features.shared.DynamicActivity
import com.valtavio.consumer.features.shared.SharedElementTransitionHelper

class ContactActivity : DynamicActivity() {
    companion object {
        @JvmStatic
        fun newIntent(context: Context): Intent = Intent(context, ContactActivity::class.java)
        @JvmStatic
        fun newIntent(context: Context, theType: ContactFragment.Type) = Intent(context, ContactActivity::class.java).apply { putExtra(ContactFragment.ARG_KEY_TYPE, theType.id) }
        @JvmStatic
        fun newIntent(context: Context, theType: ContactFragment.Type, variableStrings: Array<String>) = Intent(context, ContactActivity::class.java).apply { putExtra(ContactFragment.ARG_KEY_TYPE, theType.id); putExtra(ContactFragment.ARG_KEY_VARIABLE_STRINGS, variableStrings)}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // getInt gives 0 when the key is absent, so only an explicit TYPE_CIP_FAIL id of 2
        // switches to the title-only toolbar.
        if (intent.extras?.getInt(ContactFragment.ARG_KEY_TYPE) == ContactFragment.Type.TYPE_CIP_FAIL.id)  toolbarDelegate = ToolbarDelegateTitleOnly(this)

        setContentView(R.layout.shared_dynamic_content_activity_secondary_toolbar)
        SharedElementTransitionHelper.postponeEnterTransitionUntilWindowDecorViewPreDraw(this)
        // After recreation the fragment manager restores the existing fragment, so adding one here
        // again would stack a duplicate.
        if (savedInstanceState == null) {
            replaceMainContainerFragment(
                ContactFragment().apply {
                    // The fallback of 1 (TYPE_GENERIC) applies when the intent has no extras at
                    // all, as with the one-argument newIntent. A missing string array is stored as
                    // null, and the fragment supplies its own default.
                    arguments = Bundle().apply { putInt(ContactFragment.ARG_KEY_TYPE, intent?.extras?.getInt(ContactFragment.ARG_KEY_TYPE) ?: 1); putStringArray(ContactFragment.ARG_KEY_VARIABLE_STRINGS, intent?.extras?.getStringArray(ContactFragment.ARG_KEY_VARIABLE_STRINGS)) }
                },
                ContactFragment.TAG
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so coming back to this screen reports it again.
        sendScreen(getString(R.string.ga_screen_contact_member_services), 0, null)
    }
}
