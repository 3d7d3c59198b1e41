/*
 * Exposes one savings account to a details screen: setting the guid makes switchMap load that
 * account from the shared AccountsRepository, and the guid itself also stays observable.
 */
package com.valtavio.consumer.features.accounts.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.valtavio.consumer.features.accounts.models.Account
import com.valtavio.consumer.features.accounts.models.AccountsRepository
import com.valtavio.consumer.networking.NetworkResource

class SavingsAccountDetailsViewModel : ViewModel() {

    private val accountsRepository = AccountsRepository
    private val accountGuidLiveData = MutableLiveData<String>()
    private val accountLiveData = Transformations.switchMap(accountGuidLiveData, { accountGuid ->
        accountsRepository.getAccount(accountGuid)
    })

    val account: LiveData<NetworkResource<Account>>
        get() = accountLiveData

    val accountGuid: LiveData<String>
        get() = accountGuidLiveData

    /**
     * This uses setValue, so it must be called on the main thread, and each new guid replaces the
     * loaded account source.
     */
    fun setAccountGuid(accountGuid: String) {
        accountGuidLiveData.value = accountGuid
    }
}
