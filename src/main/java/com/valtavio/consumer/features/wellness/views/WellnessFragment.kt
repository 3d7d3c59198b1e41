/*
 * Shows the wellness screen as one RecyclerView inside a pull-to-refresh layout, fed by a
 * WellnessViewModel shared at activity scope. onCreateView wires observers that push feature,
 * account, activity or purse data into WellnessAdapter. The multi-purse result decides whether
 * activities or purses get observed at all. Each status goes through handleNetworkStatus from
 * BaseFragment before the adapter is touched. Loading starts from refreshData, which runs on every
 * resume and on each pull.
 */
package com.valtavio.consumer.features.wellness.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valtavio.consumer.R
import com.valtavio.consumer.features.shared.BaseFragment
import com.valtavio.consumer.features.wellness.viewmodels.WellnessViewModel
import com.valtavio.consumer.networking.NetworkStatus

class WellnessFragment : BaseFragment() {

    /**
     * All four fields are assigned in onCreateView, so reading any of them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var wellnessAdapter: WellnessAdapter
    private lateinit var wellnessViewModel: WellnessViewModel
    private lateinit var recyclerView: RecyclerView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Scoped to the activity, so the same ViewModel instance and its LiveData outlive this
        // view and are shared with other fragments that fetch it the same way.
        wellnessViewModel = ViewModelProviders.of(requireActivity()).get(WellnessViewModel::class.java)
        val view = inflater.inflate(R.layout.layout_swiperefresh_recyclerview, container, false)

        recyclerView = view.findViewById(R.id.recyclerview)
        swipeRefreshLayout = view.findViewById(R.id.swiperefresh)

        swipeRefreshLayout.setColorSchemeResources(
            R.color.refresh_progress_1,
            R.color.refresh_progress_2,
            R.color.refresh_progress_3
        )

        wellnessAdapter = WellnessAdapter()

        recyclerView.setHasFixedSize(true)

        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = wellnessAdapter
        // The spinner starts on; the activities and purses observers, or a multi-purse result
        // that ends in an error, turn it off.
        swipeRefreshLayout.isRefreshing = true


        // Observers are tied to viewLifecycleOwner, so they are dropped when the view is destroyed
        // and added fresh when it is rebuilt.
        wellnessViewModel.getWellnessFeature().observe(viewLifecycleOwner, Observer {
            handleNetworkStatus(it.status)
            when (it.status) {
                NetworkStatus.SUCCESS -> wellnessAdapter.updateData(it.data!!)
                else -> {}
            }

        })

        // Multi-purse users see their purses; everyone else sees the activity list.
        wellnessViewModel.getMultiPurseFeature().observe(viewLifecycleOwner, Observer {

            handleNetworkStatus(it?.status)
            when (it.status) {
                NetworkStatus.SUCCESS -> {

                    // Only an explicit false picks the activity list; true and a null payload both
                    // fall to the purse branch.
                    if (it.data == false) {
                        wellnessAdapter.setMultipurseVisbility(false)

                        wellnessViewModel.getWellnessActivities().observe(viewLifecycleOwner, Observer {

                            swipeRefreshLayout.isRefreshing = false
                            handleNetworkStatus(it?.status)
                            when (it.status) {
                                NetworkStatus.SUCCESS -> wellnessAdapter.updateData(it.data!!)
                                else -> {}
                            }


                        })
                    } else {

                        wellnessAdapter.setMultipurseVisbility(true)

                        wellnessViewModel.getWellnessPurses().observe(viewLifecycleOwner, Observer {

                            wellnessAdapter.updatePursesData(it)
                            swipeRefreshLayout.isRefreshing = false

                        })



                    }


                }
                // While loading, the spinner keeps its state; any status other than SUCCESS or
                // LOADING stops it.
                NetworkStatus.LOADING -> {}
                else -> swipeRefreshLayout.isRefreshing = false
            }

        })

        wellnessViewModel.getWellnessAccount().observe(viewLifecycleOwner) {
            handleNetworkStatus(it?.status)
            when (it.status) {
                NetworkStatus.SUCCESS -> wellnessAdapter.updateData(it.data!!)
                else -> {}
            }
        }








        // A pull only asks the ViewModel to reload; the observers above turn the spinner off when
        // results arrive.
        swipeRefreshLayout.setOnRefreshListener {
            wellnessViewModel.refreshData()
        }

        return view
    }

    /**
     * Reloads on every resume, including the first one right after onCreateView, so data is
     * requested without a pull.
     */
    override fun onResume() {
        super.onResume()
        wellnessViewModel.refreshData()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        const val TAG = "WellnessFragment"
        fun newInstance() = WellnessFragment()

    }
}
