/*
 * Shows reservation details as a vertical list fed by the activity-scoped
 * `ReservationDetailsViewModel`. `onCreateView` builds the list and its adapter, then observes the
 * view model's reservation and merchant streams. Each non-null data payload goes to the matching
 * adapter update. A reservation payload also lets the activity resume its postponed enter
 * transition.
 */
package com.valtavio.consumer.features.reservations.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtavio.consumer.R
import com.valtavio.consumer.features.merchants.models.Merchant
import com.valtavio.consumer.features.reservations.models.Reservation
import com.valtavio.consumer.features.reservations.viewmodels.ReservationDetailsViewModel
import com.valtavio.consumer.features.shared.BaseFragment

class ReservationDetailsFragment : BaseFragment() {
    lateinit var reservationDetailsAdapter: ReservationDetailsAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var reservationDetailsViewModel: ReservationDetailsViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Scoping to the activity gives this fragment the same view model instance that the
        // activity fills with the reservation GUID.
        reservationDetailsViewModel = ViewModelProviders.of(requireActivity()).get(ReservationDetailsViewModel::class.java)
        recyclerView = inflater.inflate(R.layout.layout_recyclerview_vertical, container, false) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(activity)
        reservationDetailsAdapter = ReservationDetailsAdapter()
        recyclerView.adapter = reservationDetailsAdapter

        // Observing with the view lifecycle owner stops updates once this view is destroyed, so
        // the adapter created here is never updated after its list is gone.
        reservationDetailsViewModel.getReservation().observe(viewLifecycleOwner, Observer { reservation ->
            reservation?.data?.let {
                reservationDetailsAdapter.updateData(it)
                activity?.supportStartPostponedEnterTransition()
            }
        }
        )

        reservationDetailsViewModel.getMerchant().observe(viewLifecycleOwner, Observer { merchant ->
            merchant?.data?.let {
                reservationDetailsAdapter.updateData(it)
            }
        }
        )

        return recyclerView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        val TAG: String = ReservationDetailsFragment::class.java.simpleName
        /**
         * Takes no arguments, because the fragment gets its data from the shared view model.
         */
        fun newInstance(): ReservationDetailsFragment {
            return ReservationDetailsFragment()
        }
    }
}
