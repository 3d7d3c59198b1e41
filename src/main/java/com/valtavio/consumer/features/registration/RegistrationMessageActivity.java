/*
 * Hosts one of the registration message screens, chosen by an integer type carried in the
 * launching Intent. The link-card invite gets a title-only toolbar and
 * RegistrationLinkCardInviteFragment; it is also shown for any unknown type, including the default
 * 0. The two GPR types get a layout without a toolbar and RegistrationMessageFragment, which also
 * receives the type and the finish-after-task flag.
 */
package com.valtavio.consumer.features.registration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.IntDef;

import com.valtavio.consumer.R;
import com.valtavio.consumer.features.navigation.ToolbarDelegateTitleOnly;
import com.valtavio.consumer.features.shared.BaseFragment;
import com.valtavio.consumer.features.shared.DynamicActivity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RegistrationMessageActivity extends DynamicActivity {

    // [ANDROID PRO] START: Annotations
    @SuppressWarnings("unused")
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {TYPE_LINK_BANK_CARD_INVITE, TYPE_GPR_INVITE, TYPE_GPR_CONFIRM})
    public @interface Type {
    }
    // [ANDROID PRO] END: Annotations

    // [ANDROID PRO] START: Constants
    public static final int TYPE_LINK_BANK_CARD_INVITE = 1;
    public static final int TYPE_GPR_INVITE = 2;
    public static final int TYPE_GPR_CONFIRM = 3;
    /**
     * Intent extra keys written by newIntent and read back in onCreate.
     */
    public static final String ARG_KEY_TYPE =
            "com.valtavio.consumer.registrationmessages.type";
    public static final String ARG_KEY_FINISH_AFTER_TASK =
            "com.valtavio.consumer.registrationmessages.finish_after_task";
    // [ANDROID PRO] END: Constants

    // [ANDROID PRO] START: Properties
    @Type
    public int type = 0;
    /**
     * Stays false unless the three-argument newIntent set the extra.
     */
    public boolean finishAfterTask = false;
    // [ANDROID PRO] END: Properties

    // [ANDROID PRO] START: Constructor
    public static Intent newIntent(Context context, @Type int type) {
        // This two-argument form leaves out the finish flag, so the activity keeps its default of
        // false.
        Intent intent = new Intent(context, RegistrationMessageActivity.class);
        intent.putExtra(ARG_KEY_TYPE, type);
        return intent;
    }

    public static Intent newIntent(Context context, @Type int type, boolean finishAfterTask) {
        Intent intent = new Intent(context, RegistrationMessageActivity.class);
        intent.putExtra(ARG_KEY_TYPE, type);
        intent.putExtra(ARG_KEY_FINISH_AFTER_TASK, finishAfterTask);
        return intent;
    }
    // [ANDROID PRO] END: Constructor

    // [ANDROID PRO] START: Lifecycle methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restore state if necessary
        Bundle extras = getIntent().getExtras();
        // Missing extras leave type at 0, which the switch sends to the default branch.
        if (extras != null) {
            // Retrieve type
            if (extras.containsKey(ARG_KEY_TYPE)) {
                type = extras.getInt(ARG_KEY_TYPE);
            }
            if (extras.containsKey(ARG_KEY_FINISH_AFTER_TASK)) {
                finishAfterTask = extras.getBoolean(ARG_KEY_FINISH_AFTER_TASK);
            }
        }

        // Configure toolbar/layout variables
        BaseFragment fragment = null;
        String tag = null;
        // The default label shares the link-card branch, so any type outside the three constants
        // shows the link-card invite. For example, newIntent(context, TYPE_GPR_CONFIRM, true)
        // takes the second branch with finishAfterTask true.
        switch (type) {
            case TYPE_LINK_BANK_CARD_INVITE:
            default:
                toolbarDelegate = new ToolbarDelegateTitleOnly(this);
                setContentView(R.layout.shared_dynamic_content_activity_secondary_toolbar);
                // The title is formatted with the user's first name only when someone is logged
                // in; otherwise no title is set here.
                if (getLoggedInUser() != null) {
                    setActionBarTitle(getString(R.string.link_bank_card_invite_toolbar_title, getLoggedInUser().getFirstName()));
                }
                tag = RegistrationLinkCardInviteFragment.TAG;
                fragment = RegistrationLinkCardInviteFragment.newInstance(getLoggedInUser());
                break;

            case TYPE_GPR_INVITE:
            case TYPE_GPR_CONFIRM:
                // The GPR screens use the layout without a toolbar, so the delegate is cleared.
                toolbarDelegate = null;
                setContentView(R.layout.shared_dynamic_content_activity);
                fragment = RegistrationMessageFragment.newInstance(getLoggedInUser(), type, finishAfterTask);
                tag = RegistrationMessageFragment.TAG;
                break;
        }

        // Replace the fragment in the container if it was not restored
        if (savedInstanceState == null) {
            // The fragment is added only on first creation; after recreation the fragment manager
            // restores the previous one. The layout and toolbar above are still set up each time.
            replaceMainContainerFragment(fragment, tag);
        }
    }
    // [ANDROID PRO] END: Lifecycle methods
}
