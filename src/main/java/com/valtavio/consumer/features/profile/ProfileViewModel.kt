/*
 * Supplies the profile screen with the current user, the account number and the last four card
 * digits as LiveData. currentUser is fetched from UsersRepository once and cached. accountNumber
 * and cardNumberLastFour each create a MediatorLiveData on first access and add the
 * spending-account attributes that AccountsRepository returns for a key. They copy that key's
 * value out of the resulting map once its status is SUCCESS.
 */
package com.valtavio.consumer.features.profile

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import com.valtavio.consumer.features.accounts.models.AccountsRepository
import com.valtavio.consumer.features.users.UsersRepository
import com.valtavio.consumer.features.users.models.User
import com.valtavio.consumer.networking.NetworkResource
import com.valtavio.consumer.networking.NetworkStatus

class ProfileViewModel : ViewModel() {

    private val usersRepository = UsersRepository
    private val accountsRepository = AccountsRepository

    private var currentUserLiveData: LiveData<NetworkResource<User>>? = null
    var accountNumberLiveData: MediatorLiveData<String>? = null
    var cardNumberLastFourLiveData: MediatorLiveData<String>? = null

    val currentUser: LiveData<NetworkResource<User>>
        get() {
            // Later reads return the same LiveData, so the repository is asked only once per view
            // model.
            if (currentUserLiveData == null) currentUserLiveData = usersRepository.getCurrentUser()
            return currentUserLiveData!!
        }

    val accountNumber: LiveData<String>
        get() {
            if (accountNumberLiveData == null) accountNumberLiveData = MediatorLiveData()
            accountNumberLiveData!!.addSource(accountsRepository.getSpendingAccountAttributes(6)
            ) {
                // The map is keyed by the same number passed to the repository; a missing entry or
                // a status other than SUCCESS leaves the value unchanged.
                if (it[6]?.status == NetworkStatus.SUCCESS) {
                    accountNumberLiveData!!.value = it[6]!!.data!!.value
                }
            }
            return accountNumberLiveData!!
        }

    val cardNumberLastFour: LiveData<String>
        get() {
            if (cardNumberLastFourLiveData == null) cardNumberLastFourLiveData = MediatorLiveData()
            cardNumberLastFourLiveData!!.addSource(accountsRepository.getSpendingAccountAttributes(10)) {
                if (it[10]?.status == NetworkStatus.SUCCESS) {
                    cardNumberLastFourLiveData!!.value = it[10]!!.data!!.value
                }
            }
            return cardNumberLastFourLiveData!!
        }
}
