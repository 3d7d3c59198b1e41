/*
 * Hosts the forgot-password screen: newIntent builds the launch intent, onCreate sets a shared
 * layout and places ForgotPasswordFragment in its main container, and onResume reports the screen
 * view.
 */
package com.valtavio.consumer.features.authentication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valtavio.consumer.R;
import com.valtavio.consumer.features.shared.DynamicActivity;

public class ForgotPasswordActivity extends DynamicActivity {

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, ForgotPasswordActivity.class);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.shared_dynamic_content_activity_secondary_toolbar);

        // On recreation the system restores the existing fragment, so the fragment is added only
        // on the first creation. Adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            replaceMainContainerFragment(ForgotPasswordFragment.newInstance(), ForgotPasswordFragment.TAG);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, so returning to this screen reports the view again.
        sendScreen(getString(R.string.ga_screen_forgot_password), 0, null);
    }
}
