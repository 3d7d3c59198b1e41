/*
 * A screen for splitting percentages between a spending account and a list of other allocations,
 * with a switch that pauses allocations and buttons that save or cancel. It reads the shared
 * allocations ViewModel through four observers, which drive the switch, the spending-account view,
 * the list adapter and the save button's loading state. Plus, minus and press-and-hold events from
 * the list move points one at a time between the chosen allocation and the spending account. The
 * moves change the model objects in place and redraw the views by hand. A successful save or a
 * cancel ends the hosting activity with a matching result.
 */
package com.valtavio.consumer.features.allocations.views

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtavio.consumer.R
import com.valtavio.consumer.features.allocations.models.Allocation
import com.valtavio.consumer.features.allocations.viewmodels.AllocationsViewModel
import com.valtavio.consumer.features.shared.BaseFragment
import com.valtavio.consumer.features.shared.views.loadingbutton.LoadingButton
import com.valtavio.consumer.networking.NetworkStatus.LOADING
import com.valtavio.consumer.networking.NetworkStatus.SUCCESS
import com.valtavio.consumer.networking.NetworkStatus.UNKNOWN
import timber.log.Timber

class AllocationsFragment : BaseFragment(), View.OnClickListener, AllocationView.PercentChangeListener {

    private lateinit var allocationsAdapter: AllocationsAdapter
    private lateinit var allocationsViewModel: AllocationsViewModel
    private lateinit var spendingAccountAllocationView: AllocationView
    private lateinit var recyclerView: RecyclerView
    private lateinit var pauseSwitch: SwitchCompat
    private lateinit var saveButton: LoadingButton
    private lateinit var cancelButton: Button

    /**
     * Bound to the main looper, so the repeating hold steps run on the UI thread, where the view
     * updates in increase() and decrease() are allowed.
     */
    private val holdHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Starts as an empty runnable so stopHold() can call removeCallbacks before any hold has
     * begun.
     */
    private var decreaseRunnable: Runnable = Runnable { }
    private var increaseRunnable: Runnable = Runnable { }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Scoped to the hosting activity, so the same ViewModel instance, and its loaded data, is
        // shared with anything else in that activity and outlives this fragment's view.
        allocationsViewModel =
            ViewModelProviders.of(requireActivity()).get(AllocationsViewModel::class.java)

        val root = inflater.inflate(R.layout.allocations_fragment, container, false)

        pauseSwitch = root.findViewById(R.id.switchview)
        spendingAccountAllocationView = root.findViewById(R.id.allocations_spending_account)
        recyclerView = root.findViewById(R.id.recyclerview)
        saveButton = root.findViewById(R.id.button)
        cancelButton = root.findViewById(R.id.button2)

        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        allocationsAdapter = AllocationsAdapter()
        allocationsAdapter.setPercentChangeListener(this)
        recyclerView.adapter = allocationsAdapter

        pauseSwitch.setOnClickListener(this)
        saveButton.setOnClickListener(this)
        cancelButton.setOnClickListener(this)


        // The switch is a "pause" switch, so it is checked when allocations are disabled
        allocationsViewModel.allocationsEnabled.observe(
            viewLifecycleOwner, Observer { resource ->
                handleNetworkStatus(resource.status)
                when (resource.status) {
                    // A SUCCESS result must carry data here; a null payload would throw.
                    SUCCESS -> pauseSwitch.isChecked = !resource.data!!
                    else -> {}
                }
            })

        allocationsViewModel.spendingAccountAllocation.observe(
            viewLifecycleOwner,
            Observer { resource ->
                handleNetworkStatus(resource!!.status)
                // LOADING shows the spinner on the save button, UNKNOWN leaves the screen
                // untouched, and every other status clears the spinner and shows a generic error
                // toast.
                when (resource.status) {
                    SUCCESS -> {
                        spendingAccountAllocationView.update(resource.data!!)
                        saveButton.showLoading(false)
                    }

                    LOADING -> {
                        saveButton.showLoading(true)
                    }

                    UNKNOWN -> {
                    }

                    else -> {
                        saveButton.showLoading(false)

                        Toast.makeText(activity, R.string.shared_error_generic_full, Toast.LENGTH_LONG).show()
                    }
                }
            })

        allocationsViewModel.allocations.observe(
            viewLifecycleOwner,
            Observer { allocations -> allocationsAdapter.updateAllocations(allocations!!) })

        allocationsViewModel.saveStatus.observe(viewLifecycleOwner, Observer { resource ->
            handleNetworkStatus(resource?.status)
            when (resource?.status) {
                SUCCESS -> {
                    saveButton.showLoading(false)

                    requireActivity().setResult(Activity.RESULT_OK)
                    // RESULT_OK is set before finishing so the caller can see that the save went
                    // through.
                    requireActivity().finishAfterTransition()
                }

                LOADING -> {
                    saveButton.showLoading(true)
                }

                UNKNOWN -> {
                }

                else -> {
                    saveButton.showLoading(false)

                    Toast.makeText(activity, R.string.shared_error_generic_full, Toast.LENGTH_LONG).show()
                }
            }
        })

        return root
    }

    override fun onPause() {
        // Cancels any repeating hold, so no steps keep firing against the views while the fragment
        // is paused.
        stopHold()
        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun startDecreaseHold(allocation: Allocation) {
        // Keeps decreasing while the button is held, until stopHold() is called
        decreaseRunnable = Runnable {
            decrease(allocation, 1)
            holdHandler.postDelayed(decreaseRunnable, HOLD_INTERVAL_MS)
        }
        // The first step comes one interval after the press. Each run then posts itself again, so
        // holding for 3 s at 500 ms moves the share by six points.
        holdHandler.postDelayed(decreaseRunnable, HOLD_INTERVAL_MS)
    }

    override fun startIncreaseHold(allocation: Allocation) {
        // Keeps increasing while the button is held, until stopHold() is called
        increaseRunnable = Runnable {
            increase(allocation, 1)
            holdHandler.postDelayed(increaseRunnable, HOLD_INTERVAL_MS)
        }
        holdHandler.postDelayed(increaseRunnable, HOLD_INTERVAL_MS)
    }

    override fun stopHold() {
        Timber.d("stopHold")
        // Both runnables are removed because the listener does not say which hold is active.
        holdHandler.removeCallbacks(decreaseRunnable)
        holdHandler.removeCallbacks(increaseRunnable)
    }

    override fun decrease(allocation: Allocation, amount: Int) {
        // A share below the step moves only what it holds, so it stops at 0.
        val step = minOf(amount, allocation.percentage)
        if (step > 0) {
            // The amount taken from the allocation goes into the spending account, so the two
            // always add up to the same total. For example, with spending at 10 and the allocation
            // at 3, decrease(allocation, 5) gives a step of 3, leaving 13 and 0.
            allocationsViewModel.spendingAccountAllocation.value!!.data!!.percentage += step
            allocation.percentage -= step
            // The objects are changed in place without setting a new LiveData value, so no
            // observer fires, and both views have to be refreshed here.
            spendingAccountAllocationView.update(allocationsViewModel.spendingAccountAllocation.value!!.data!!)
            allocationsAdapter.notifyDataSetChanged()
        }
    }

    override fun increase(allocation: Allocation, amount: Int) {
        // The step is capped by what the spending account still holds, so it never goes below 0.
        // With spending at 2, increase(allocation, 5) moves only 2 points, and at 0 nothing
        // changes.
        val step = minOf(amount, allocationsViewModel.spendingAccountAllocation.value!!.data!!.percentage)
        if (step > 0) {
            allocationsViewModel.spendingAccountAllocation.value!!.data!!.percentage -= step
            allocation.percentage += step
            spendingAccountAllocationView.update(allocationsViewModel.spendingAccountAllocation.value!!.data!!)
            allocationsAdapter.notifyDataSetChanged()
        }
    }

    override fun onClick(v: View?) {
        if (v == pauseSwitch) {
            // By the time onClick runs, the switch has already toggled, so isChecked shows the new
            // state, and checked means paused.
            val isEnabled = !pauseSwitch.isChecked

            sendEvent(
                getString(R.string.ga_event_category_switch),
                getString(R.string.ga_event_action_allocations_toggle),
                getString(if (isEnabled) R.string.ga_true else R.string.ga_false)
            )

            if (isEnabled) {
                allocationsViewModel.enableAllocations()
            } else {
                allocationsViewModel.disableAllocations()
            }
        } else if (v == saveButton.button) {
            allocationsViewModel.saveAllocations()
        } else if(v == cancelButton) {
            // Leaves without saving, and the edits made in place stay only in the shared ViewModel
            // objects.
            requireActivity().setResult(Activity.RESULT_CANCELED)
            requireActivity().finish()
        }
    }

    companion object {

        val TAG = AllocationsFragment::class.java.simpleName
        /**
         * The delay between repeated steps while a plus or minus button is held.
         */
        const val HOLD_INTERVAL_MS = 500L

        fun newInstance() = AllocationsFragment()
    }
}
