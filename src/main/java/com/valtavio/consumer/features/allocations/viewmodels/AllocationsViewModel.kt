/*
 * Hands allocation data to the UI by forwarding actions to the shared AllocationsRepository object
 * and caching the LiveData it returns. allocationsEnabled and saveStatus ask the repository once,
 * on first read, and reuse that LiveData afterwards. spendingAccountAllocation creates a
 * MediatorLiveData fed by the repository's allocation list through
 * MoreFragmentExternalSyntheticLambda5, which receives this view model. allocationsLiveData is
 * public and mutable, and this class itself never writes to it.
 */
package com.valtavio.consumer.features.allocations.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valtavio.consumer.features.allocations.models.Allocation
import com.valtavio.consumer.features.allocations.models.AllocationsRepository
import com.valtavio.consumer.features.more.MoreFragmentExternalSyntheticLambda5
import com.valtavio.consumer.networking.NetworkResource

class AllocationsViewModel : ViewModel() {

    /**
     * Holds the repository object itself, so every view model instance works on the same
     * repository state.
     */
    private val allocationsRepository: AllocationsRepository = AllocationsRepository
    var allocationsLiveData = MutableLiveData<List<Allocation>>()
    private var allocationsEnabledLiveData: MutableLiveData<NetworkResource<Boolean>>? = null
    private var saveStatusLiveData: LiveData<NetworkResource<Unit>>? = null
    var spendingAccountAllocationLiveData: MediatorLiveData<NetworkResource<Allocation>>? = null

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

    /**
     * Clears the save status when the view model is destroyed, because that status lives in the
     * shared repository beyond this view model's lifetime.
     */
    override fun onCleared() {
        allocationsRepository.clearSaveStatus()
    }

    val allocations: LiveData<List<Allocation>> get() {
        return allocationsLiveData
    }

    val allocationsEnabled: LiveData<NetworkResource<Boolean>> get() {
        // The first read calls enabled() once; later reads return the same LiveData object.
        if (allocationsEnabledLiveData == null) {
            allocationsEnabledLiveData = allocationsRepository.enabled()
        }
        return allocationsEnabledLiveData!!
    }

    val saveStatus: LiveData<NetworkResource<Unit>> get() {
        if (saveStatusLiveData == null) {
            saveStatusLiveData = allocationsRepository.getSaveStatus()
        }
        return saveStatusLiveData!!
    }

    val spendingAccountAllocation: LiveData<NetworkResource<Allocation>> get() {
        // Built only once, so the source is added only once. MediatorLiveData.addSource throws if
        // the same source is added again with a different observer, and each call here makes a new
        // lambda instance.
        if (spendingAccountAllocationLiveData == null) {
            spendingAccountAllocationLiveData = MediatorLiveData()
            // Splits the repository list into the spending account allocation (type 4) and the
            // rest, which goes to allocationsLiveData.
            spendingAccountAllocationLiveData!!.addSource(allocationsRepository.getAllocations(), MoreFragmentExternalSyntheticLambda5(this))
        }
        return spendingAccountAllocationLiveData!!
    }

}
