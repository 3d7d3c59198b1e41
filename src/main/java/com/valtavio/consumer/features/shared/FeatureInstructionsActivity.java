/*
 * Hosts a FeatureInstructionsFragment in the main container and passes it the feature type read
 * from the intent that newIntent builds.
 */
package com.valtavio.consumer.features.shared;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valtavio.consumer.R;

/**
 * Displays instructions telling the user to lineup their view of the proper subject for a feature.
 */
public class FeatureInstructionsActivity extends DynamicActivity {

    public static final String ARG_KEY_FEATURE_TYPE = "feature_type";
    /**
     * Stays 0 when the extra is missing, which the fragment treats as an unknown type and shows
     * error text.
     */
    public int featureType = 0;

    public static Intent newIntent(Context context, int featureType) {
        Intent intent = new Intent(context, FeatureInstructionsActivity.class);
        intent.putExtra(ARG_KEY_FEATURE_TYPE, featureType);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shared_dynamic_content_activity_secondary_toolbar);
        Bundle args = getIntent().getExtras();
        if (args != null && args.containsKey(ARG_KEY_FEATURE_TYPE)) {
            featureType = args.getInt(ARG_KEY_FEATURE_TYPE);
        }
        // On recreation the fragment manager restores the existing fragment, so adding one only on
        // a fresh start avoids a duplicate.
        if (savedInstanceState == null) {
            replaceMainContainerFragment(FeatureInstructionsFragment.newInstance(featureType), FeatureInstructionsFragment.TAG);
        }
    }
}
