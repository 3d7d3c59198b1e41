/*
 * Hosts ContactMemberServicesFragment. The newIntent builders put a type, and optionally an array
 * of strings, into the intent extras. onCreate reads them back into fields and, only on first
 * creation, builds the fragment with or without the strings and places it in the main container.
 * onResume reports a screen view each time the activity resumes.
 */
package com.valtavio.consumer.features.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valtavio.consumer.R;
import com.valtavio.consumer.features.shared.DynamicActivity;

public class ContactMemberServicesActivity extends DynamicActivity {

    /**
     * These extra keys differ from the fragment's argument keys. The values reach the fragment
     * through newInstance.
     */
    public final static String ARG_KEY_TYPE = "com.valtavio.consumer.contactmemberservices.type";
    public final static String ARG_KEY_VARIABLE_STRINGS = "com.valtavio.consumer.contactmemberservices.variable_strings";

    /**
     * Stays 0 when the intent carries no type extra. 0 is none of the Type constants, so the
     * fragment uses the standard layout and the generic texts.
     */
    public int type = 0;
    public String[] variableStrings;

    public static Intent newIntent(Context context, @ContactMemberServicesFragment.Type int type) {
        Intent intent = new Intent(context, ContactMemberServicesActivity.class);
        intent.putExtra(ARG_KEY_TYPE, type);
        return intent;
    }

    public static Intent newIntent(Context context, @ContactMemberServicesFragment.Type int type, String[] variableStrings) {
        Intent intent = new Intent(context, ContactMemberServicesActivity.class);
        intent.putExtra(ARG_KEY_TYPE, type);
        intent.putExtra(ARG_KEY_VARIABLE_STRINGS, variableStrings);
        return intent;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.shared_dynamic_content_activity_secondary_toolbar);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if(extras.containsKey(ARG_KEY_TYPE)) {
                type = extras.getInt(ARG_KEY_TYPE);
            }
            if(extras.containsKey(ARG_KEY_VARIABLE_STRINGS)) {
                variableStrings = extras.getStringArray(ARG_KEY_VARIABLE_STRINGS);
            }
        }
        // On recreation the fragment manager restores the existing fragment, so adding a new one
        // here would create a duplicate.
        if (savedInstanceState == null) {
            ContactMemberServicesFragment newFragment;
            // An empty array is treated the same as no array, and the single-argument newInstance
            // is used.
            if(variableStrings != null && variableStrings.length > 0){
                newFragment = ContactMemberServicesFragment.newInstance(type, variableStrings);
            }
            else {
                newFragment = ContactMemberServicesFragment.newInstance(type);
            }
            replaceMainContainerFragment(newFragment, ContactMemberServicesFragment.TAG);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        sendScreen(getString(R.string.ga_screen_contact_member_services), 0, null);
    }
}
