/*
 * Shows one list of reservations, either future or past, in a vertical RecyclerView. newInstance
 * passes the list type through setType, which also writes it into the arguments bundle, and
 * onCreate reads it back from there when the fragment is created again. onCreateView takes the
 * ReservationsViewModel from the activity, so every fragment in that activity shares one instance.
 * It then builds the list and its adapter and observes the LiveData that matches the type. The
 * past list is observed with MoreFragmentExternalSyntheticLambda5.
 */
package com.valtavio.consumer.features.reservations.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtavio.consumer.R
import com.valtavio.consumer.features.more.MoreFragmentExternalSyntheticLambda5
import com.valtavio.consumer.features.reservations.viewmodels.ReservationsViewModel
import com.valtavio.consumer.features.shared.BaseFragment
import com.valtavio.consumer.features.terms.TermsFragmentObserver

class ReservationsListFragment : BaseFragment() {

    companion object {
        const val TAG = "ReservationsListFragmen"
        /**
         * Only TYPE_FUTURE is tested in onCreateView, so any other value, for example 5, takes the
         * past-reservations branch.
         */
        const val TYPE_FUTURE = 1
        const val TYPE_PAST = 2
        const val ARG_KEY_TYPE = "type"

        /**
         * setType runs before the fragment is attached, so the type is already in the arguments
         * when onCreate reads it.
         */
        fun newInstance(type: Int): ReservationsListFragment {
            val fragment = ReservationsListFragment()
            fragment.setType(type)
            return fragment
        }
    }

    lateinit var reservationsViewModel: ReservationsViewModel
    lateinit var reservationsAdapter: ReservationsAdapter
    lateinit var recyclerView: RecyclerView

    /**
     * Stays TYPE_FUTURE when the fragment has no arguments or the bundle lacks ARG_KEY_TYPE.
     */
    private var type: Int = TYPE_FUTURE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Restore the type from the arguments
        arguments?.let { safeArguments ->
            type = safeArguments.getInt(ARG_KEY_TYPE, TYPE_FUTURE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        reservationsViewModel = ViewModelProviders.of(requireActivity()).get(ReservationsViewModel::class.java)

        // The layout's root must be a RecyclerView, or this cast throws ClassCastException.
        recyclerView = inflater.inflate(R.layout.layout_recyclerview_vertical, container, false) as RecyclerView

        recyclerView.apply {
            // Tells the RecyclerView that adapter content changes never change its own size, which
            // spares it a full layout pass on updates.
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(activity)
            reservationsAdapter = ReservationsAdapter().also {
                adapter = it
            }
        }

        if (type == TYPE_FUTURE) {
            // Observing with viewLifecycleOwner removes the observer when the view is destroyed,
            // so a recreated view never gets a second observer. The reservations are shown once
            // they have loaded; loading and error results leave the list already shown unchanged.
            reservationsViewModel.getFutureReservations().observe(viewLifecycleOwner, TermsFragmentObserver(this))
        } else {
            reservationsViewModel.getPastReservations().observe(viewLifecycleOwner, MoreFragmentExternalSyntheticLambda5(this))
        }

        return recyclerView
    }

    /**
     * Sets the field and the bundle together, because onCreate overwrites the field with the
     * bundled value.
     */
    fun setType(type: Int) {
        this.type = type

        // Also save to arguments
        val bundle = arguments ?: Bundle()
        bundle.apply {
            putInt(ARG_KEY_TYPE, type)
        }
        // An existing bundle was already changed in place, so only a newly made one has to be
        // attached.
        if (arguments == null) {
            arguments = bundle
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
