/*
 * Builds the merchant group details screen as one vertical RecyclerView and connects two LiveData
 * streams from MerchantGroupDetailsViewModel to observers constructed with this fragment. The view
 * model comes from the hosting activity's provider, so any other fragment that asks the same
 * activity for this type gets the same instance and the same data. The fragment has no arguments,
 * so everything it shows comes through that shared view model.
 */
package com.valtavio.consumer.features.merchants.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtavio.consumer.R
import com.valtavio.consumer.features.merchants.viewmodels.MerchantGroupDetailsViewModel
import com.valtavio.consumer.features.more.MoreFragmentExternalSyntheticLambda5
import com.valtavio.consumer.features.shared.BaseFragment
import com.valtavio.consumer.features.terms.TermsFragmentObserver

class MerchantGroupDetailsFragment : BaseFragment() {
    lateinit var merchantGroupDetailsViewModel: MerchantGroupDetailsViewModel
    lateinit var merchantGroupDetailsAdapter: MerchantGroupDetailsAdapter
    lateinit var recyclerView: RecyclerView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // requireActivity throws IllegalStateException if the fragment is not attached, so this
        // must stay in a lifecycle method that runs after attach.
        merchantGroupDetailsViewModel = ViewModelProviders.of(requireActivity()).get(MerchantGroupDetailsViewModel::class.java)

        // The layout's root must itself be a RecyclerView, or this cast throws ClassCastException.
        recyclerView = inflater.inflate(R.layout.layout_recyclerview_vertical, container, false) as RecyclerView
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        merchantGroupDetailsAdapter = MerchantGroupDetailsAdapter(this)
        recyclerView.adapter = merchantGroupDetailsAdapter

        // Observing with viewLifecycleOwner drops the observer when the view is destroyed, so a
        // recreated view does not end up with duplicate observers.
        merchantGroupDetailsViewModel.merchantGroup.observe(viewLifecycleOwner, MoreFragmentExternalSyntheticLambda5(this))
        // Only show gift cards once they have been loaded successfully. Loading and error states
        // are ignored, so the adapter keeps whatever list it last had.
        merchantGroupDetailsViewModel.giftCards.observe(viewLifecycleOwner, TermsFragmentObserver(this))

        return recyclerView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        val TAG = "MerchantGroupDetailsFragment"

        @JvmStatic
        fun newInstance(): MerchantGroupDetailsFragment {
            return MerchantGroupDetailsFragment()
        }
    }
}
