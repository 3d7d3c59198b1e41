/*
 * Loads an account's transactions into one shared LiveData holder that every account reuses. The
 * no-argument getTransactions only creates or returns the holder, while the account version marks
 * it loading, starts a fetch and returns it right away. The fetch resolves the installation id,
 * loads the account's transactions and sorts them newest first on the io scheduler, then writes
 * the result on the main thread. A result is applied only if the holder is unchanged and no later
 * request has started.
 */
package com.valtavio.consumer.features.accounts.models

import android.util.Log

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

import com.valtavio.consumer.data.repos.FeaturesRepositoryK
import com.valtavio.consumer.features.wallet.models.AccountTransaction
import com.valtavio.consumer.networking.NetworkError
import com.valtavio.consumer.data.utils.NetworkException
import com.valtavio.consumer.networking.NetworkResource
import com.valtavio.consumer.utilities.DeviceUtils.getUniqueInstallationId

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object TransactionHistoryRepository {

    const val TAG = "TransactionHistoryRepo"

    /**
     * One holder is shared by every account, so observers see the result of the most recently
     * requested account.
     */
    var transactionsLiveData: MediatorLiveData<NetworkResource<List<AccountTransaction>>>? = null

    /**
     * Bumped by each account request, and a response is applied only when its captured id is still
     * the latest; for example, request 1 for account A that answers after request 2 for account B
     * has started is dropped.
     */
    private var latestRequestId = 0

    fun clearLoggedInUserData() {
        this.transactionsLiveData = null
    }

    fun getTransactions(): MediatorLiveData<NetworkResource<List<AccountTransaction>>> {

        if (transactionsLiveData == null) {
            transactionsLiveData = MediatorLiveData()
        }
        return transactionsLiveData!!
    }

    fun getTransactions(accountGuid: String): MutableLiveData<NetworkResource<List<AccountTransaction>>> {

        if (transactionsLiveData == null) {
            transactionsLiveData = MediatorLiveData()
        }
        // Observers see a loading state with no data before the fetch starts; because the value is
        // set directly, this method must be called on the main thread.
        transactionsLiveData?.value = NetworkResource.loading(null)
        val requestLiveData = transactionsLiveData
        val requestId = ++latestRequestId

        getUniqueInstallationId()
            .flatMap { id ->
                FeaturesRepositoryK.getTransactionsByAccount(id, accountGuid)
            }
            .map(IFeatureResponse<List<AccountTransaction>>::getFeatureObject)
            .map { transactions ->
                // Newest transactions first
                transactions.sortedByDescending {
                    it.transactionDt
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ transactionsResponse ->
                if (transactionsLiveData !== requestLiveData || requestId != latestRequestId) return@subscribe
                // The identity check above guarantees that this returns the same holder the
                // request captured.
                val latestLiveData = getTransactions()

                latestLiveData.value = NetworkResource.success(transactionsResponse)
            }, { error ->
                val errorMessage = "Error getting transactions"
                error.printStackTrace()
                if (transactionsLiveData !== requestLiveData || requestId != latestRequestId) return@subscribe

                // If data was cleared or a newer request started while this one ran, the error is
                // dropped.
                val latestTransactionsLiveData = getTransactions()
                Log.d(TAG, "$errorMessage: " + error.message)

                if (error != null && error is NetworkException)
                    latestTransactionsLiveData.value = NetworkResource.error(errorMessage, error.networkError)
                else
                    latestTransactionsLiveData.value =
                        NetworkResource.error(
                            errorMessage,
                            NetworkError.createGenericError(error.message)
                        )
            })
        // The holder is returned before the fetch completes, so callers observe it for the
        // loading, success or error state.
        return transactionsLiveData!!
    }
}
