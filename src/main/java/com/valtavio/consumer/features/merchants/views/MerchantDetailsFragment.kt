/*
 * Shows one merchant's details in a single vertical list, fed by observers on a
 * MerchantDetailsViewModel shared across the host activity. When the merchant loads, the fragment
 * sets the action bar title, passes the merchant to the adapter and, only for aggregator id 5,
 * starts watching reservations too. Gift cards arrive on a separate stream and go to the same
 * adapter, so the two streams can finish in either order.
 */
package com.valtavio.consumer.features.merchants.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtavio.consumer.R
import com.valtavio.consumer.features.giftcards.models.GiftCard
import com.valtavio.consumer.features.merchants.models.Merchant
import com.valtavio.consumer.features.merchants.viewmodels.MerchantDetailsViewModel
import com.valtavio.consumer.features.shared.BaseActivity
import com.valtavio.consumer.features.shared.BaseFragment
import com.valtavio.consumer.networking.NetworkStatus

class MerchantDetailsFragment : BaseFragment() {

    companion object {
        @JvmStatic
        val TAG = "MerchantDetailsFragment"

        fun newInstance(): MerchantDetailsFragment {
            return MerchantDetailsFragment()
        }
    }

    lateinit var merchantDetailsViewModel: MerchantDetailsViewModel
    lateinit var recyclerView: RecyclerView
    lateinit var merchantDetailsAdapter: MerchantDetailsAdapter

    override
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view model is scoped to the activity, not the fragment, so the activity and its
        // other fragments share this instance and its data.
        merchantDetailsViewModel = ViewModelProviders.of(requireActivity()).get(MerchantDetailsViewModel::class.java)
        // The cast assumes the layout's root is a RecyclerView; any other root throws
        // ClassCastException.
        recyclerView = inflater.inflate(R.layout.layout_recyclerview_vertical, container, false) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(activity)
        merchantDetailsAdapter = MerchantDetailsAdapter(requireActivity(), this)
        recyclerView.adapter = merchantDetailsAdapter
        recyclerView.setRecyclerListener(RecyclerView.RecyclerListener { })
        // Observers tied to viewLifecycleOwner are dropped when the view is destroyed, so a
        // recreated view does not stack duplicate observers.
        merchantDetailsViewModel.merchant.observe(viewLifecycleOwner, Observer {
            // Every status goes to the base handler first; only SUCCESS also updates the list.
            handleNetworkStatus(it.status)
            when(it.status) {
                NetworkStatus.SUCCESS -> {
                    if (activity is BaseActivity) {
                        (activity as BaseActivity).setActionBarTitle((it.data as Merchant).name)
                    }
                    merchantDetailsAdapter.updateData((it.data as Merchant))
                    // Clears any reservations observer from an earlier merchant result first, so
                    // repeated merchant successes leave at most one observer.
                    merchantDetailsViewModel.reservations.removeObservers(viewLifecycleOwner)
                    if (it.data.aggregatorId == 5) {
                        merchantDetailsViewModel.reservations.observe(viewLifecycleOwner, Observer {
                            // The value may be null here; a null status falls through to the empty
                            // else branch.
                            handleNetworkStatus(it?.status)
                            when(it?.status) {
                                NetworkStatus.SUCCESS -> {
                                    // Throws if a SUCCESS result carries null data.
                                    merchantDetailsAdapter.updateReservations(it.data!!)
                                }
                                else -> {}
                            }
                        })
                    }
                }
                else -> {}
            }
        })
        merchantDetailsViewModel.giftCards.observe(viewLifecycleOwner, Observer {
            handleNetworkStatus(it.status)
            when(it.status) {
                NetworkStatus.SUCCESS -> {
                    merchantDetailsAdapter.updateData(it.data as List<GiftCard>)
                }
                else -> {}
            }
        })
        return recyclerView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
