/*
 * Feeds the savings accounts list with two lazily fetched LiveData streams from shared repository
 * objects: the accounts, held in a LinkedHashMap keyed by string, and whether allocations are
 * enabled. Each getter caches the repository's LiveData on first read and returns that same
 * instance afterwards. The enable, disable and refresh calls only forward to the repositories, and
 * their results are read back through those streams.
 */
package com.valtavio.consumer.features.accounts.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.valtavio.consumer.features.accounts.models.Account
import com.valtavio.consumer.features.accounts.models.AccountsRepository
import com.valtavio.consumer.features.allocations.models.AllocationsRepository
import com.valtavio.consumer.networking.NetworkResource

class SavingsAccountsViewModel : ViewModel() {

    private val accountsRepository = AccountsRepository
    private val allocationsRepository = AllocationsRepository

    /**
     * These stay null until the matching property is first read, and the LinkedHashMap keeps its
     * insertion order.
     */
    private var savingsAccountsLiveData: MutableLiveData<NetworkResource<LinkedHashMap<String, Account>>>? = null
    private var allocationsEnabledLiveData: MutableLiveData<NetworkResource<Boolean>>? = null

    val allocationsEnabled: LiveData<NetworkResource<Boolean>>
        get() {
            // Because of the cache, every observer shares one LiveData instead of asking the
            // repository again on each read.
            if (allocationsEnabledLiveData == null) {
                allocationsEnabledLiveData = allocationsRepository.enabled()
            }

            return allocationsEnabledLiveData!!
        }

    val savingsAccounts: LiveData<NetworkResource<LinkedHashMap<String, Account>>>
        get() {
            if (savingsAccountsLiveData == null) {
                savingsAccountsLiveData = accountsRepository.getSavingsAccounts()
            }

            return savingsAccountsLiveData!!
        }

    /**
     * Reloads the accounts and the allocations, so the list shows accounts created, renamed or
     * deleted on the screens it opened.
     */
    fun refreshData() {
        accountsRepository.refreshData()
        allocationsRepository.refreshData()
    }

    fun enableAllocations() {
        allocationsRepository.enableAllocations()
    }

    fun disableAllocations() {
        allocationsRepository.disableAllocations()
    }
}
