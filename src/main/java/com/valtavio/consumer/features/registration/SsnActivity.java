package com.valtavio.consumer.features.registration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valtavio.consumer.R;
import com.valtavio.consumer.features.navigation.ToolbarDelegateTitleOnly;
import com.valtavio.consumer.features.shared.DynamicActivity;
import com.valtavio.consumer.features.users.models.User;

/**
 * An Activity that has a {@link SsnFragment} in its content.
 */

public class SsnActivity extends DynamicActivity {

    /**
     * Extra key for the User parcelable set by newIntent.
     */
    public static final String ARG_KEY_USER = "user";

    @Nullable
    public User user;

    /**
     * Convenience method for creating this activity and setting its intent arguments.
     *
     * @param context from which to initialize the intent.
     * @param user    a signed in {@link User} for this registration step.
     *
     * @return a new SsnActivity intent ready for starting.
     */
    @NonNull
    public static Intent newIntent(@NonNull final Context context, @NonNull final User user) {
        Intent intent = new Intent(context, SsnActivity.class);
        intent.putExtra(ARG_KEY_USER, user);
        return intent;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // configure the toolbar
        toolbarDelegate = new ToolbarDelegateTitleOnly(this);

        // keep the screen contents secure when the feature is enabled
        if (getResources().getBoolean(R.bool.feature_secure_financial_screens)) {
            // FLAG_SECURE blocks screenshots and hides the window contents in the recent apps
            // list. It is applied only when the resource flag is true.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.shared_dynamic_content_activity_secondary_toolbar);

        // configure arguments supplied from the intent used to create this activity
        Bundle extras = getIntent().getExtras();
        // Without the extra, user stays null and null is passed on to SsnFragment.newInstance.
        if (extras != null && extras.containsKey(ARG_KEY_USER)) {
            user = extras.getParcelable(ARG_KEY_USER);
        }

        // Added only on first creation. After recreation the fragment manager restores the
        // existing fragment, so adding here would create a duplicate.
        if (savedInstanceState == null) {
            replaceMainContainerFragment(SsnFragment.newInstance(user), SsnFragment.TAG);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reported on every resume, not once per creation.
        sendScreen(getString(R.string.ga_screen_registration_ssn), 0, null);
    }
}
