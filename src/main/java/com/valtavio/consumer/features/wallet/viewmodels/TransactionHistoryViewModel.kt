/*
 * Gives a screen the transaction history for one account and a flag for hiding the allocations
 * legal footer. Setting an account guid pushes it into a LiveData that the transactions mediator
 * watches, and each new guid makes the repository fetch that account's transactions. The footer
 * flag comes from a features stream that is subscribed to the first time the flag is asked for.
 * onCleared disposes that subscription and detaches the guid source.
 */
package com.valtavio.consumer.features.wallet.viewmodels

import android.text.TextUtils
import android.util.ArrayMap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valtavio.consumer.features.accounts.models.AccountsRepository
import com.valtavio.consumer.features.accounts.models.TransactionHistoryRepository
import com.valtavio.consumer.features.shared.models.Feature
import com.valtavio.consumer.features.shared.models.FeaturesRepository
import com.valtavio.consumer.features.wallet.models.AccountTransaction
import com.valtavio.consumer.networking.NetworkResource
import com.valtavio.consumer.networking.NetworkStatus
import io.reactivex.observers.DisposableObserver
import timber.log.Timber

class TransactionHistoryViewModel : ViewModel() {
    private val accountsRepository = AccountsRepository
    val transactionHistoryRepository = TransactionHistoryRepository
    private val featuresRepository = FeaturesRepository

    private val accountGuidLiveData = MutableLiveData<String>()
    private var transactionsLiveData: MediatorLiveData<NetworkResource<List<AccountTransaction>>>?
    private var hideAllocationsLegalFooterLiveData: MutableLiveData<Boolean>? = null

    private var featuresObserver: DisposableObserver<NetworkResource<ArrayMap<Long, Feature>>>?= null

    init {
        transactionsLiveData = transactionHistoryRepository.getTransactions()

        // A null guid is skipped, so no fetch starts until a non-empty guid or a loaded spending
        // account guid arrives.
        transactionsLiveData!!.addSource(accountGuidLiveData) { data ->
            transactionHistoryRepository.getTransactions(data ?: return@addSource)
        }
    }

    fun getTransactions(): LiveData<NetworkResource<List<AccountTransaction>>> = transactionsLiveData!!

    /**
     * Creates the flag LiveData and the features subscription only on the first call. Later calls
     * return the same LiveData without subscribing again.
     */
    fun hideAllocationsLegalFooter(): LiveData<Boolean> {
        if(hideAllocationsLegalFooterLiveData == null) {
            hideAllocationsLegalFooterLiveData = MutableLiveData()
        }

        if(featuresObserver == null) {
            featuresObserver = object : DisposableObserver<NetworkResource<ArrayMap<Long, Feature>>>() {
                override fun onNext(features: NetworkResource<ArrayMap<Long, Feature>>) {

                    // Statuses other than SUCCESS are ignored, so the flag stays unset until a
                    // successful result arrives.
                    when (features.status) {
                        NetworkStatus.SUCCESS -> {
                            if(hideAllocationsLegalFooterLiveData == null) {
                                hideAllocationsLegalFooterLiveData = MutableLiveData()
                            }

                            // The wellness feature hides the allocations legal footer
                            hideAllocationsLegalFooterLiveData!!.value = features.data!!.containsKey(Feature.TYPE_WELLNESS)
                        }
                        else -> {}
                    }
                }

                override fun onError(e: Throwable) {
                    Timber.e(e)
                }

                override fun onComplete() {}
            }

            featuresRepository.getFeatures().subscribe(featuresObserver!!)
        }

        return hideAllocationsLegalFooterLiveData!!
    }

    override fun onCleared() {
        featuresObserver?.dispose()
        transactionsLiveData?.removeSource(accountGuidLiveData)
    }

    /**
     * Sets the guid of the account to fetch transactions for
     *
     * @param guid The guid of the account to fetch transactions for, or null or empty to fetch transactions
     * for the consumer's spending account
     */
    fun setAccountGuid(guid: String?) {
        var currentGuid: String? = guid
        // For null or "", this falls back to the spending account's guid from the repository's
        // current value. If that account is not loaded yet, null is set, and the source added in
        // init ignores it.
        if(TextUtils.isEmpty(currentGuid)) {
            currentGuid = accountsRepository.getSpendingAccount().value?.data?.guid
        }

        accountGuidLiveData.value = currentGuid
    }

    companion object {
        const val TAG = "TransactionHistoryVM"
    }
}
