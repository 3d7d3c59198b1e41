/*
 * Hosts the financial registration step, optionally limited to the CIP part. One newIntent
 * overload sends just a User and the other also sends a CIP-only flag. onCreate reads both values,
 * retitles the action bar when the flag is true and creates a FinancialRegistrationFragment with
 * the same values. The back button is swallowed for the whole screen.
 */
package com.valtavio.consumer.features.registration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.valtavio.consumer.R;
import com.valtavio.consumer.features.navigation.ToolbarDelegateTitleOnly;
import com.valtavio.consumer.features.shared.DynamicActivity;
import com.valtavio.consumer.features.users.models.User;

public class FinancialRegistrationActivity extends DynamicActivity {

    public static final String ARG_KEY_USER = "com.valtavio.consumer.user";
    public static final String ARG_KEY_PERFORM_CIP_ONLY = "com.valtavio.consumer.perform_cip_only";

    public User user;
    /**
     * Stays false unless the intent carries ARG_KEY_PERFORM_CIP_ONLY, as it does when built with
     * the three-argument newIntent.
     */
    public boolean performCipOnly = false;

    public static Intent newIntent(Context context, User user) {
        Intent intent = new Intent(context, FinancialRegistrationActivity.class);
        intent.putExtra(ARG_KEY_USER, user);
        return intent;
    }

    public static Intent newIntent(Context context, User user, boolean performCipOnly) {
        Intent intent = new Intent(context, FinancialRegistrationActivity.class);
        intent.putExtra(ARG_KEY_USER, user);
        intent.putExtra(ARG_KEY_PERFORM_CIP_ONLY, performCipOnly);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toolbarDelegate = new ToolbarDelegateTitleOnly(this);

        // FLAG_SECURE keeps the window's content out of screenshots and non-secure displays.
        if (getResources().getBoolean(R.bool.feature_secure_financial_screens)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.shared_dynamic_content_activity_secondary_toolbar);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(ARG_KEY_USER)) {
                this.user = extras.getParcelable(ARG_KEY_USER);
            }

            if (extras.containsKey(ARG_KEY_PERFORM_CIP_ONLY)) {
                this.performCipOnly = extras.getBoolean(ARG_KEY_PERFORM_CIP_ONLY);

                // Only a true flag changes the title; an extra set to false leaves the default
                // title in place.
                if (performCipOnly) {
                    setActionBarTitle(this.getString(R.string.registration_cip_title));
                }
            }
        }

        // Guarded so that a recreated activity keeps its fragment instead of getting a new one.
        if (savedInstanceState == null) {
            replaceMainContainerFragment(FinancialRegistrationFragment.newInstance(user, performCipOnly), FinancialRegistrationFragment.TAG);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        sendScreen(getString(R.string.ga_screen_registration_financial), 0, null);
    }

    /**
     * Since super is never called, pressing back does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
        // back navigation is disabled on this screen
    }
}
