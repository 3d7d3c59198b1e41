/*
 * Builds the wallet screen: a RecyclerView filled by a WalletAdapter from the LiveData of an
 * activity-scoped WalletViewModel, plus buttons to order a debit card, open transaction history
 * and close the screen. Each resource observer first passes the status to handleNetworkStatus and
 * changes the adapter only on SUCCESS. The fragment is also the adapter's RemoveBankListener and
 * sends removal requests back to the view model. It is the single click listener for all three
 * buttons, and onClick tells them apart by comparing the clicked view with the stored references.
 */
package com.valtavio.consumer.features.wallet.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valtavio.consumer.R
import com.valtavio.consumer.features.registration.RegistrationMessageActivity
import com.valtavio.consumer.features.shared.BaseFragment
import com.valtavio.consumer.features.shared.SharedElementTransitionHelper
import com.valtavio.consumer.features.wallet.viewmodels.WalletViewModel
import com.valtavio.consumer.networking.NetworkStatus

class WalletFragment : BaseFragment(), WalletBankAccountView.RemoveBankListener, View.OnClickListener {

    companion object {
        @JvmStatic
        val TAG: String = "WalletFragment"

        @JvmStatic
        fun newInstance(): WalletFragment {
            return WalletFragment()
        }
    }

    lateinit var walletViewModel: WalletViewModel
    lateinit var walletAdapter: WalletAdapter

    lateinit var recyclerView: RecyclerView
    lateinit var orderDebitCardButton: Button
    lateinit var transactionHistoryButton: Button
    lateinit var closeButton: ImageView

    /**
     * The gift card and debit card button observers are registered only when this equals 1.
     */
    val app = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Scoped to the activity, not the fragment, so the same WalletViewModel and its LiveData
        // are shared with anything else that obtains it from this activity.
        walletViewModel = ViewModelProviders.of(requireActivity()).get(WalletViewModel::class.java)

        val view = inflater.inflate(R.layout.wallet, container, false)
        recyclerView = view.findViewById(R.id.recyclerview)
        orderDebitCardButton = view.findViewById(R.id.button2)
        transactionHistoryButton = view.findViewById(R.id.button)
        closeButton = view.findViewById(R.id.wallet_close)

        // Tells RecyclerView that adapter changes never resize the RecyclerView itself, so it can
        // skip a full relayout on updates.
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        // Passing this fragment as the RemoveBankListener routes a remove action in the bank
        // account row to removeBank.
        walletAdapter = WalletAdapter(this)
        recyclerView.adapter = walletAdapter

        orderDebitCardButton.setOnClickListener(this)
        transactionHistoryButton.setOnClickListener(this)
        closeButton.setOnClickListener(this)

        // Observe resource updates
        walletViewModel.rebateTotals.observe(this@WalletFragment.viewLifecycleOwner, Observer { resource ->
            handleNetworkStatus(resource?.status)
            // Only SUCCESS changes the adapter; LOADING and every other status leave the current
            // rows as they are.
            when (resource!!.status) {
                NetworkStatus.SUCCESS -> {
                    walletAdapter.updateRebateTotals(resource.data!!)
                }
                NetworkStatus.LOADING -> {
                }
                else -> {

                }
            }
        })
        // Observing with viewLifecycleOwner detaches these observers when the view is destroyed,
        // so a recreated view registers fresh ones without duplicates.
        walletViewModel.linkedCards.observe(this@WalletFragment.viewLifecycleOwner, Observer { resource ->
            handleNetworkStatus(resource?.status)
            when (resource!!.status) {
                NetworkStatus.SUCCESS -> {
                    walletAdapter.updateLinkedCards(resource.data!!)
                }
                NetworkStatus.LOADING -> {
                }
                else -> {

                }
            }
        })
        walletViewModel.bankAccount.observe(this@WalletFragment.viewLifecycleOwner, Observer { resource ->
            handleNetworkStatus(resource?.status)
            when (resource!!.status) {
                NetworkStatus.SUCCESS -> {
                    // Unlike the other two observers, this one passes data without a non-null
                    // assertion, so the adapter can receive null on success.
                    walletAdapter.updateBankAccount(resource.data)
                }
                NetworkStatus.LOADING -> {
                }
                else -> {

                }
            }
        })
        if (app == 1) {
            walletViewModel.giftCards.observe(this@WalletFragment.viewLifecycleOwner, Observer { it?.run { walletAdapter.updateGiftCards(it) } })
            // Null and false both hide the button; only an explicit true shows it.
            walletViewModel.showOrderDebitCard.observe(this@WalletFragment.viewLifecycleOwner, Observer { showOrderCard ->
                if (showOrderCard == true) {
                    orderDebitCardButton.visibility = View.VISIBLE
                } else {
                    orderDebitCardButton.visibility = View.GONE
                }
            })
        }

        return view
    }

    override fun removeBank() {
        walletViewModel.removeBankAccount()
    }

    override fun onClick(view: View?) {
        if (view == orderDebitCardButton) {
            // The activity launches this, so the result for request code 100 goes to the
            // activity's onActivityResult, not to this fragment.
            requireActivity().startActivityForResult(RegistrationMessageActivity.newIntent(requireActivity(), 2, true), 100);
        } else if (view == transactionHistoryButton) {
            val intent = TransactionHistoryActivity.newIntent(requireActivity(), null)
            // The toolbar, status bar and navigation bar are shared elements, so they stay in
            // place while the scene transition brings in the new activity.
            val pairs: MutableList<Pair<View, String>> = ArrayList()
            pairs.add(SharedElementTransitionHelper.findMainToolbar(requireActivity()))
            pairs.addAll(SharedElementTransitionHelper.findStatusAndNavBars(requireActivity()))
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(requireActivity(), *pairs.toTypedArray())
            requireActivity().startActivity(intent, options.toBundle())
        } else if (view == closeButton) {
            // Finishing after the transition lets a shared-element transition that opened this
            // activity play in reverse before it closes.
            requireActivity().finishAfterTransition()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
