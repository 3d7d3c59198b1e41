/*
 * Hosts the reservations pager inside the mainContainer provided by DynamicActivity. onCreate gets
 * the activity-scoped ReservationsViewModel, calls the shared-element helper before
 * setContentView, inflates the pager and attaches a ReservationsFragmentPagerAdapter. onResume
 * reports the screen each time the activity returns to the foreground.
 */
package com.valtavio.consumer.features.reservations.views

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater

import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.valtavio.consumer.R
import com.valtavio.consumer.features.reservations.viewmodels.ReservationsViewModel
import com.valtavio.consumer.features.shared.DynamicActivity
import com.valtavio.consumer.features.shared.SharedElementTransitionHelper

class ReservationsActivity : DynamicActivity() {

    private lateinit var viewPager: ViewPager
    private lateinit var reservationsViewModel: ReservationsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProviders.of(this) keeps the view model across configuration changes. That is
        // why refreshData runs only when savedInstanceState is null: a recreated activity reuses
        // the data already loaded instead of fetching it again.
        reservationsViewModel = ViewModelProviders.of(this).get(ReservationsViewModel::class.java)
        SharedElementTransitionHelper.postponeEnterTransitionUntilWindowDecorViewPreDraw(this)
        setContentView(R.layout.shared_dynamic_content_activity_secondary_toolbar)
        if (savedInstanceState == null) {
            reservationsViewModel.refreshData()
        }
        // The pager is inflated against mainContainer so its layout params resolve, but with
        // attachToRoot false, so it is added explicitly below. mainContainer!! throws if the
        // container is missing.
        viewPager = LayoutInflater.from(this)
            .inflate(R.layout.shared_viewpager_with_tabs, mainContainer, false) as ViewPager
        val tabLayout: TabLayout =
            viewPager.findViewById(R.id.tablayout)
        val adapter = ReservationsFragmentPagerAdapter(supportFragmentManager, this)
        viewPager.adapter = adapter
        mainContainer!!.addView(viewPager)
    }

    override fun onResume() {
        super.onResume()
        // Reporting in onResume, not onCreate, sends the screen again every time the user comes
        // back to it.
        sendScreen(getString(R.string.ga_screen_reservations), 0, null)
    }

    companion object {

        private const val TAG = "ReservationsActivity"

        @JvmStatic
        fun newIntent(context: Context): Intent {
            return Intent(context, ReservationsActivity::class.java)
        }
    }
}
