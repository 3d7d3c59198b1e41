/*
 * Hosts the login-credentials registration step. An intent built by newIntent carries a User, and
 * onCreate reads it back under the short "user" key and passes it to a new
 * LoginCredentialsFragment. The window is secured first when feature_secure_financial_screens is
 * on.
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

public class LoginCredentialsActivity extends DynamicActivity {

    /**
     * This key is "user", unlike the "com.valtavio.consumer.user" key used by the other
     * registration activities. An intent must be built with this class's own newIntent for the
     * user to arrive.
     */
    public static final String ARG_KEY_USER = "user";

    public User user;

    public static Intent newIntent(Context context, User user) {
        Intent intent = new Intent(context, LoginCredentialsActivity.class);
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

        // A missing bundle or key leaves user null, and the fragment is then built with null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(ARG_KEY_USER)) {
                this.user = extras.getParcelable(ARG_KEY_USER);
            }
        }

        // Skipped when savedInstanceState is non-null, so recreation does not replace the existing
        // fragment.
        if (savedInstanceState == null) {
            replaceMainContainerFragment(LoginCredentialsFragment.newInstance(user), LoginCredentialsFragment.TAG);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        sendScreen(getString(R.string.ga_screen_registration_login_credentials), 0, null);
    }
}
