/*
 * Starts account creation through the shared AccountsRepository object and gives the screen the
 * repository's LiveData that carries the created account's network result. Whichever of
 * createAccount or getCreatedAccount runs first fetches and caches that LiveData, and both then
 * use the same instance. onCleared asks the repository to clear its create-account state.
 */
package com.valtavio.consumer.features.accounts.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.valtavio.consumer.features.accounts.models.Account
import com.valtavio.consumer.features.accounts.models.AccountsRepository
import com.valtavio.consumer.networking.NetworkResource

import java.math.BigDecimal

class CreateAccountViewModel : ViewModel() {

    private val accountsRepository = AccountsRepository

    private var createAccountLiveData: MutableLiveData<NetworkResource<Account>>? = null

    fun createAccount(accountName: String, targetAmount: BigDecimal?) {
        if (createAccountLiveData == null) {
            createAccountLiveData = accountsRepository.getCreatedAccount()
        }

        // The new Account carries only the name and target amount, so a null target is passed to
        // the repository as null.
        val account = Account()
        account.name = accountName
        account.targetAmount = targetAmount
        accountsRepository.createAccount(account)
    }

    override fun onCleared() {
        accountsRepository.clearCreateAccount()
    }

    fun getCreatedAccount(): LiveData<NetworkResource<Account>> {
        if (createAccountLiveData == null) {
            createAccountLiveData = accountsRepository.getCreatedAccount()
        }

        return createAccountLiveData!!
    }
}
