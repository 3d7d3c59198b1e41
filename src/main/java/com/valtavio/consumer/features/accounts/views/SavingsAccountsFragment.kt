/*
 * Shows the savings accounts in a vertical list, with controls to manage allocations, pause them
 * and add an account. onCreateView gets the view model, inflates and binds the views, and then
 * subscribes to the view model's account list and allocation flag. onClick sends each control's
 * tap either to an activity launch or to a view-model call. The lateinit view fields are only
 * valid after onCreateView has run.
 */
package com.valtavio.consumer.features.accounts.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.valtavio.consumer.R
import com.valtavio.consumer.features.accounts.viewmodels.SavingsAccountsViewModel
import com.valtavio.consumer.features.allocations.views.AllocationsActivity
import com.valtavio.consumer.features.more.MoreFragmentExternalSyntheticLambda5
import com.valtavio.consumer.features.shared.BaseFragment
import com.valtavio.consumer.features.terms.TermsFragmentObserver

class SavingsAccountsFragment : BaseFragment(), View.OnClickListener {
    // UI Controls
    lateinit var manageAllocationsButton: Button
    lateinit var pauseSwitch: SwitchCompat
    lateinit var recyclerView: RecyclerView
    lateinit var addAccountButton: FloatingActionButton

    // Adapters
    lateinit var savingsAccountsAdapter: SavingsAccountsAdapter

    // ViewModel
    lateinit var savingsAccountsViewModel: SavingsAccountsViewModel

    /**
     * ViewModelProviders.of(this) scopes the view model to the fragment, so it survives view
     * recreation while the view fields are rebound on each call.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // ViewModels
        savingsAccountsViewModel = ViewModelProviders.of(this).get(SavingsAccountsViewModel::class.java)

        // View
        val view = inflater.inflate(R.layout.savings_accounts_fragment, container, false)
        manageAllocationsButton = view.findViewById(R.id.button)
        pauseSwitch = view.findViewById(R.id.switchview)
        recyclerView = view.findViewById(R.id.recyclerview)
        addAccountButton = view.findViewById(R.id.fab)
        // The RecyclerView lays out no items until it has a layout manager.
        recyclerView.layoutManager = LinearLayoutManager(activity)
        savingsAccountsAdapter = SavingsAccountsAdapter()
        recyclerView.adapter = savingsAccountsAdapter

        // Listeners
        manageAllocationsButton.setOnClickListener(this)
        // A click listener is used rather than a checked-change listener, so setting the switch
        // from code does not reach onClick.
        pauseSwitch.setOnClickListener(this)
        addAccountButton.setOnClickListener(this)

        // ViewModels
        savingsAccountsViewModel.savingsAccounts.observe(viewLifecycleOwner, TermsFragmentObserver(this))
        // The switch is a "pause" switch, so it is checked when allocations are disabled
        savingsAccountsViewModel.allocationsEnabled.observe(viewLifecycleOwner, MoreFragmentExternalSyntheticLambda5(this))

        // Both observers use viewLifecycleOwner, so they are removed when the view is destroyed
        // and are not added twice when the view is recreated.
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Each control is matched by reference identity against the fields bound in onCreateView.
     */
    override fun onClick(view: View?) {
        if (view === manageAllocationsButton) {
            startActivity(AllocationsActivity.newIntent(requireActivity()))
        } else if (view === pauseSwitch) {
            // switchView.isChecked has now changed
            val checked = !pauseSwitch.isChecked
            // The analytics event is sent before the view-model call, whatever that call's
            // outcome.
            sendEvent(getString(R.string.ga_event_category_switch),
                    getString(R.string.ga_event_action_allocations_toggle),
                    if (checked) getString(R.string.ga_true) else getString(R.string.ga_false))
            if (checked) {
                savingsAccountsViewModel.enableAllocations()
            } else {
                savingsAccountsViewModel.disableAllocations()
            }
        } else if (view === addAccountButton) {
            requireActivity().startActivity(CreateAccountActivity.newIntent(requireActivity()))
        }
    }

    companion object {
        @JvmStatic
        val TAG: String = SavingsAccountsFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(): SavingsAccountsFragment {
            return SavingsAccountsFragment()
        }
    }
}
