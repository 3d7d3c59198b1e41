/*
 * Hosts the basic-info registration step: it builds its own launch intent carrying a User, reads
 * that User back in onCreate and hands it to a newly created BasicInfoFragment. When the
 * feature_secure_financial_screens flag is on, the window is marked secure before the content view
 * is set.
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

public class BasicInfoActivity extends DynamicActivity {

    public static final String ARG_KEY_USER = "com.valtavio.consumer.user";

    public User user;

    public static Intent newIntent(Context context, User user) {
        Intent intent = new Intent(context, BasicInfoActivity.class);
        intent.putExtra(ARG_KEY_USER, user);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toolbarDelegate = new ToolbarDelegateTitleOnly(this);

        if (getResources().getBoolean(R.bool.feature_secure_financial_screens)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.shared_dynamic_content_activity_secondary_toolbar);

        // If the intent has no extras or lacks the user key, user stays null and the fragment is
        // created with null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(ARG_KEY_USER)) {
                this.user = extras.getParcelable(ARG_KEY_USER);
            }
        }

        // Only on first creation, so a recreated activity does not replace its existing fragment
        // again.
        if (savedInstanceState == null) {
            replaceMainContainerFragment(BasicInfoFragment.newInstance(user), BasicInfoFragment.TAG);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        sendScreen(getString(R.string.ga_screen_registration_basic_info), 0, null);
    }
}
