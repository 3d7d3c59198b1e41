/*
 * Shows the dashboard as a vertical RecyclerView backed by DashboardAdapter and fed from an
 * activity-wide DashboardViewModel. A wellness flag from the view model decides the flow. When it
 * is true, the fragment moves to WellnessActivity with a shared-element transition and finishes
 * its activity. When it is false, it drops the adapter's loading row and only then starts
 * observing savings accounts and in-store merchants, all tied to the view lifecycle.
 */
package com.valtavio.consumer.features.dashboard.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtavio.consumer.R
import com.valtavio.consumer.features.dashboard.viewmodels.DashboardViewModel
import com.valtavio.consumer.features.shared.BaseFragment
import com.valtavio.consumer.features.shared.SharedElementTransitionHelper
import com.valtavio.consumer.features.terms.TermsFragmentObserver
import com.valtavio.consumer.features.wellness.views.WellnessActivity

/**
 * Fragment for top level dashboard
 *
 */
class DashboardFragment: BaseFragment() {

    // Components
    lateinit var dashboardViewModel: DashboardViewModel
    lateinit var recyclerView: RecyclerView
    lateinit var dashboardAdapter: DashboardAdapter

    companion object {
        @JvmStatic
        val TAG = "DashboardFragment"

        @JvmStatic
        fun newInstance(): DashboardFragment {
            // Return new instance
            return DashboardFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Setup view model
        dashboardViewModel = ViewModelProviders.of(requireActivity()).get(DashboardViewModel::class.java)

        // Setup view
        val view = inflater.inflate(R.layout.layout_recyclerview_vertical, container, false)

        // Setup recyclerview
        recyclerView = view.findViewById(R.id.recyclerview_root)
        // Adapter changes are taken not to resize the RecyclerView itself, letting it skip a full
        // layout pass on item updates.
        recyclerView.setHasFixedSize(true)
        recyclerView.setLayoutManager(LinearLayoutManager(activity))

        // Setup adapter holding our layouts
        dashboardAdapter = DashboardAdapter()
        recyclerView.adapter = dashboardAdapter

        // Observer for shouldShowWellness
        dashboardViewModel.showWellness().observe(viewLifecycleOwner, Observer { showWellness ->

            // Wellness check override
            if (showWellness) {
                val activity = requireActivity()
                val intent = WellnessActivity.newIntent(activity)
                val pairs = arrayListOf<Pair<View, String>>()
                pairs.add(SharedElementTransitionHelper.findMainToolbar(activity))
                pairs.addAll(SharedElementTransitionHelper.findStatusAndNavBars(activity))
                // The shared elements are the main toolbar plus the status and navigation bars, so
                // they carry across into WellnessActivity.
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, *pairs.toTypedArray())
                requireActivity().startActivity(intent, options.toBundle())
                // Finishes the dashboard's activity once the transition ends, so going back does
                // not return to it.
                requireActivity().finishAfterTransition()
            }

            // Normal
            else {

                // Turn off loading flag and notify data set changes
                dashboardAdapter.updateFeaturesLoading(false)

                // Register observer to get savings accounts
                dashboardViewModel.getSavingsAccounts().observe(viewLifecycleOwner, TermsFragmentObserver(this))
                // Observer for merchant data in form of MutableMap
                dashboardViewModel.getInStoreMerchants().observe(viewLifecycleOwner, Observer { data ->
                    data?.let { dataMap ->
                        dashboardAdapter.updateMerchants(dataMap.values.toMutableList())
                        return@Observer
                    }
                })
            }

        })

        // Return view
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
