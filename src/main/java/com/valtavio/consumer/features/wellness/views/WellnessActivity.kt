/*
 * Hosts the wellness screen. It gets an activity-scoped WellnessViewModel, chooses the toolbar
 * delegates, postpones the enter transition, sets the layout and adds WellnessFragment on first
 * creation. It watches the wellness feature and closes the screen when the feature becomes null.
 * Each time the screen resumes, it reports a screen view.
 */
package com.valtavio.consumer.features.wellness.views

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.valtavio.consumer.R
import com.valtavio.consumer.features.navigation.MainToolbarDelegateDefault
import com.valtavio.consumer.features.navigation.ToolbarDelegateImageOnlySvg
import com.valtavio.consumer.features.shared.DynamicActivity
import com.valtavio.consumer.features.shared.SharedElementTransitionHelper
import com.valtavio.consumer.features.wellness.viewmodels.WellnessViewModel

class WellnessActivity : DynamicActivity() {
    companion object {
        private const val TAG = "WellnessActivity"

        fun newIntent(context: Context): Intent {
            return Intent(context, WellnessActivity::class.java)
        }
    }

    private lateinit var wellnessViewModel: WellnessViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The ViewModel is scoped to this activity, so it outlives configuration changes.
        wellnessViewModel = ViewModelProviders.of(this).get(WellnessViewModel::class.java)
        mainToolbarDelegate = MainToolbarDelegateDefault(this)

        // A null value counts as false. The value is read only once at creation, so later changes
        // do not swap the toolbar delegate.
        if (wellnessViewModel.hideCloseButton().value == true) {
            toolbarDelegate = ToolbarDelegateImageOnlySvg(this)
        }

        SharedElementTransitionHelper.postponeEnterTransitionUntilWindowDecorViewPreDraw(this)
        setContentView(R.layout.shared_dynamic_content_activity_main_and_secondary_toolbars)

        // After a recreation the FragmentManager restores the fragment itself, so it is added only
        // on a fresh start to avoid a second copy.
        if (savedInstanceState == null)
            replaceMainContainerFragment(WellnessFragment.newInstance(), "WellnessFragment")

        // The observer is tied to this activity's lifecycle, so it receives values only while the
        // activity is at least started.
        wellnessViewModel.getWellnessFeature().observe(this, Observer { wellnessFeature ->
            // Close the screen when the feature is not available
            if (wellnessFeature == null) {
                finish()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        sendScreen(getString(R.string.ga_screen_wellness), 0, null)
    }
}
