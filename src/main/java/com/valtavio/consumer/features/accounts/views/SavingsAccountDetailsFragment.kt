/*
 * Shows one savings account's name, amounts and funded graph from the
 * SavingsAccountDetailsViewModel owned by the hosting activity, plus a button to open its
 * transaction history. onCreateView inflates the layout, binds each view into a lateinit field,
 * attaches click listeners and starts observing the account LiveData. The fields are only valid
 * after onCreateView has run.
 */
package com.valtavio.consumer.features.accounts.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.valtavio.consumer.R
import com.valtavio.consumer.features.accounts.viewmodels.SavingsAccountDetailsViewModel
import com.valtavio.consumer.features.linkedcards.views.LinkedCardsFragmentClickListener
import com.valtavio.consumer.features.more.MoreFragmentExternalSyntheticLambda5
import com.valtavio.consumer.features.shared.BaseFragment
import com.valtavio.consumer.features.shared.views.recyclerviewitems.LabeledAmountRowView
import com.valtavio.consumer.features.wallet.views.TransactionHistoryActivity

class SavingsAccountDetailsFragment : BaseFragment(), View.OnClickListener {

    companion object {
        @JvmStatic
        val TAG = "SavingsAccountDetailsFragment"

        @JvmStatic
        fun newInstance(): SavingsAccountDetailsFragment {
            return SavingsAccountDetailsFragment()
        }
    }

    lateinit var nameTextView: TextView
    lateinit var balanceView: LabeledAmountRowView
    lateinit var totalRaisedView: LabeledAmountRowView
    lateinit var targetAmountView: LabeledAmountRowView
    lateinit var allocationView: LabeledAmountRowView
    lateinit var graphView: AccountFundedGraphView
    lateinit var transactionHistoryButton: Button
    lateinit var savingsAccountDetailsViewModel: SavingsAccountDetailsViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Scoping to requireActivity() returns the instance the activity already filled with the
        // account guid, rather than a fresh fragment-scoped one.
        savingsAccountDetailsViewModel = ViewModelProviders.of(requireActivity()).get(SavingsAccountDetailsViewModel::class.java)

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        val savingsAccountDetailsView = inflater.inflate(R.layout.savings_account_details_fragment, container, false)

        nameTextView = savingsAccountDetailsView.findViewById(R.id.account_textview_name)
        balanceView = savingsAccountDetailsView.findViewById(R.id.account_balance)
        totalRaisedView = savingsAccountDetailsView.findViewById(R.id.account_total_raised)
        targetAmountView = savingsAccountDetailsView.findViewById(R.id.account_target_amount)
        allocationView = savingsAccountDetailsView.findViewById(R.id.account_allocation)
        graphView = savingsAccountDetailsView.findViewById(R.id.account_funded_graph_view)
        transactionHistoryButton = savingsAccountDetailsView.findViewById(R.id.account_button_transaction_history)

        // Opens the allocations screen.
        allocationView.setButtonClickListener(LinkedCardsFragmentClickListener(this))

        // The fragment is the single click listener; onClick tells buttons apart by comparing the
        // clicked view.
        transactionHistoryButton.setOnClickListener(this)

        // Shows the account's name, amounts and funded graph; a missing target hides the target row
        // and the graph.
        savingsAccountDetailsViewModel.account.observe(viewLifecycleOwner, MoreFragmentExternalSyntheticLambda5(this))

        return savingsAccountDetailsView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(view: View?) {
        // Clicks from any view other than the transaction history button fall through and do
        // nothing.
        when (view) {
            transactionHistoryButton -> {
                // Passes the guid without a non-null assertion, so a null value goes straight to
                // TransactionHistoryActivity.
                startActivity(TransactionHistoryActivity.newIntent(requireActivity(), savingsAccountDetailsViewModel.accountGuid.value))
            }
        }
    }

}
