package com.valtavio.consumer.features.accounts.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.valtavio.consumer.R
import com.valtavio.consumer.features.accounts.viewmodels.SavingsAccountDetailsViewModel
import com.valtavio.consumer.features.shared.BaseFragment
import com.valtavio.consumer.features.shared.views.recyclerviewitems.LabeledAmountRowView
import com.valtavio.consumer.features.wallet.views.TransactionHistoryActivity
import com.valtavio.consumer.networking.NetworkStatus
import com.valtavio.consumer.utilities.DisplayUtil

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
        // Uses the activity's ViewModel, so it sees the guid the activity set from its intent.
        savingsAccountDetailsViewModel = ViewModelProviders.of(requireActivity()).get(SavingsAccountDetailsViewModel::class.java)

        val savingsAccountDetailsView = inflater.inflate(R.layout.savings_account_details_fragment, container, false)

        nameTextView = savingsAccountDetailsView.findViewById(R.id.account_textview_name)
        balanceView = savingsAccountDetailsView.findViewById(R.id.account_balance)
        totalRaisedView = savingsAccountDetailsView.findViewById(R.id.account_total_raised)
        targetAmountView = savingsAccountDetailsView.findViewById(R.id.account_target_amount)
        allocationView = savingsAccountDetailsView.findViewById(R.id.account_allocation)
        graphView = savingsAccountDetailsView.findViewById(R.id.account_funded_graph_view)
        transactionHistoryButton = savingsAccountDetailsView.findViewById(R.id.account_button_transaction_history)

        // Taps do nothing until account data has loaded.
        allocationView.setButtonClickListener { _ ->

            savingsAccountDetailsViewModel.account.value?.data?.let { account ->

                val builder = AlertDialog.Builder(requireActivity())

                // No parent is given because the dialog supplies its own container for this view.
                val alertDialogView = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_account_allocation, null)

                val allocationValue = alertDialogView.findViewById<TextView>(R.id.dialog_account_allocation_value)
                allocationValue.text = getString(R.string.account_allocation_value, account.monthlyAllocation, account.getWeeklyAllocation())
                val progressView = alertDialogView.findViewById<ProgressBar>(R.id.dialog_account_allocation_progress)
                // toInt() truncates any fraction. With monthly 100 and balance 40, progress is 60
                // of 100. When the balance exceeds the monthly allocation, progress stays at 0.
                progressView.max = account.monthlyAllocation.toInt()
                if (account.monthlyAllocation >= account.balance) {
                    progressView.progress = (account.monthlyAllocation - account.balance).toInt()
                }

                builder.setView(alertDialogView)

                val alertDialog = builder.create()

                alertDialog.show()
            }
        }

        transactionHistoryButton.setOnClickListener(this)

        savingsAccountDetailsViewModel.account.observe(viewLifecycleOwner, Observer {

            // Every emission first resets all fields, so a loading or error state never shows
            // values from an earlier result.
            nameTextView.text = ""
            balanceView.valueAmount = "$0.00"
            balanceView.hideSeparator()
            totalRaisedView.valueAmount = "$0.00"
            totalRaisedView.hideSeparator()
            targetAmountView.valueAmount = "$0.00"
            targetAmountView.hideSeparator()
            allocationView.valueAmount = "$0.00"
            allocationView.hideSeparator()
            graphView.showEmpty()

            // Non-success statuses keep the placeholders set above.
            when (it.status) {
                NetworkStatus.SUCCESS -> {
                    it.data?.let { account ->
                        nameTextView.text = account.name
                        balanceView.valueAmount = DisplayUtil.formatCurrencyAmount(account.balance)
                        totalRaisedView.valueAmount = DisplayUtil.formatCurrencyAmount(account.totalRaised)
                        targetAmountView.valueAmount = DisplayUtil.formatCurrencyAmount(account.targetAmount)
                        allocationView.valueAmount = DisplayUtil.formatCurrencyAmount(account.getMonthlyAllocationOrDefault())

                        if (account.pinnedTransaction != null || account.customImageUrl != null) {
                            // A pinned transaction's recipient image takes precedence over the
                            // custom image.
                            graphView.showPinnedTransaction(account, imageUrl = account.pinnedTransaction?.recipientImageUrl
                                    ?: account.customImageUrl)
                        } else {
                            graphView.showDefault(account)
                        }
                    }
                }
                else -> {
                }
            }

        })

        return savingsAccountDetailsView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(view: View?) {
        when (view) {
            transactionHistoryButton -> {
                // accountGuid.value is passed as-is and may be null if the activity got no guid.
                startActivity(TransactionHistoryActivity.newIntent(requireActivity(), savingsAccountDetailsViewModel.accountGuid.value))
            }
        }
    }

}
