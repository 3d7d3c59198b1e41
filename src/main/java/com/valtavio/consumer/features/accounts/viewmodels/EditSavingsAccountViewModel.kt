/*
 * Backs the edit-account screen. A guid set by the screen decides, through switchMap, which
 * repository account LiveData is exposed. Edit and delete calls go straight to the shared
 * AccountsRepository, and their outcomes are read from its status LiveData. setAccountGuid must
 * run before deleteAccount, and both status getters expect the repository to return non-null
 * LiveData.
 */
package com.valtavio.consumer.features.accounts.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.valtavio.consumer.features.accounts.models.Account
import com.valtavio.consumer.features.accounts.models.AccountsRepository
import com.valtavio.consumer.networking.NetworkResource

class EditSavingsAccountViewModel : ViewModel() {

    private val accountsRepository = AccountsRepository
    private val accountGuidLiveData = MutableLiveData<String>()
    /**
     * Each new guid swaps the source to getAccount for that guid, so observers only see the latest
     * account, and nothing is emitted until a guid is set.
     */
    private val accountLiveData = Transformations.switchMap(accountGuidLiveData) { accountGuid ->
        accountsRepository.getAccount(accountGuid)
    }

    val account: LiveData<NetworkResource<Account>>
        get() = accountLiveData

    val accountGuid: LiveData<String>
        get() = accountGuidLiveData

    val deleteAccountStatus: LiveData<NetworkResource<Unit>>
        get() = accountsRepository.getDeleteAccountStatus()!!

    val editAccountStatus: LiveData<NetworkResource<Unit>>
        get() = accountsRepository.getEditAccountStatus()!!

    override fun onCleared() {
        accountsRepository.clearEditAccountStatus()
        accountsRepository.clearDeleteAccountStatus()
    }

    fun setAccountGuid(accountGuid: String) {
        accountGuidLiveData.value = accountGuid
    }

    fun editAccount(account: Account) {
        accountsRepository.editAccount(account)
    }

    fun deleteAccount() {
        accountsRepository.deleteAccount(accountGuidLiveData.value!!)
    }
}
