package com.valtavio.consumer.features.allocations.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valtavio.consumer.features.allocations.models.Allocation
import com.valtavio.consumer.features.allocations.models.AllocationsRepository
import com.valtavio.consumer.networking.NetworkResource

/**
 * Most calls pass straight through to AllocationsRepository; this class mainly caches the LiveData
 * handed to the UI.
 */
class AllocationsViewModel : ViewModel() {

    /**
     * One shared repository is used, so its state outlives this view model.
     */
    private val allocationsRepository: AllocationsRepository = AllocationsRepository
    private var allocationsLiveData = MutableLiveData<List<Allocation>>()
    private var allocationsEnabledLiveData: MutableLiveData<NetworkResource<Boolean>>? = null
    private var saveStatusLiveData: LiveData<NetworkResource<Unit>>? = null
    private var spendingAccountAllocationLiveData: MediatorLiveData<NetworkResource<Allocation>>? = null

    fun refreshData() {
        allocationsRepository.refreshData()
    }

    fun saveAllocations() {
        allocationsRepository.saveAllocations()
    }

    fun enableAllocations() {
        allocationsRepository.enableAllocations()
    }

    fun disableAllocations() {
        allocationsRepository.disableAllocations()
    }

    override fun onCleared() {
        // The save status lives in the shared repository, so it is cleared here or the next screen
        // would see the old result.
        allocationsRepository.clearSaveStatus()
    }

    fun getAllocations(): LiveData<List<Allocation>> {
        return allocationsLiveData
    }

    /**
     * Created on first call and then reused, so every observer shares one LiveData.
     */
    fun getAllocationsEnabled(): LiveData<NetworkResource<Boolean>> {
        if (allocationsEnabledLiveData == null) {
            allocationsEnabledLiveData = allocationsRepository.enabled()
        }
        return allocationsEnabledLiveData!!
    }

    fun getSaveStatus(): LiveData<NetworkResource<Unit>> {
        if (saveStatusLiveData == null) {
            saveStatusLiveData = allocationsRepository.saveStatus
        }
        return saveStatusLiveData!!
    }

    /**
     * Builds the mediator only once, so the repository source is added only once.
     */
    fun getSpendingAccountAllocation(): LiveData<NetworkResource<Allocation>> {
        if (spendingAccountAllocationLiveData == null) {
            spendingAccountAllocationLiveData = MediatorLiveData()
            spendingAccountAllocationLiveData!!.addSource(allocationsRepository.getAllocations()) { allocationResource ->
                var netWorkResource : NetworkResource<Allocation>? = allocationResource?.let {
                    // A null resource or null data sends null downstream instead of a resource.
                    it.data?.let {
                        val spendingAccount =
                            it.find { allocation -> allocation.accountTypeId == 4 }
                        NetworkResource(allocationResource.status, it.size, spendingAccount)
                    }
                }
                spendingAccountAllocationLiveData?.value = netWorkResource
            }
        }
        return spendingAccountAllocationLiveData!!
    }

}
