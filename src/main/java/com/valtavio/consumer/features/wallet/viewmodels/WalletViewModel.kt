/*
 * Gathers the wallet screen's data: bank account, gift cards, linked cards, rebate totals, and
 * whether to offer a debit card order. Each getter gets its LiveData from a repository on first
 * access and caches it in a field, so repeated reads return the same object. Gift cards arrive
 * through an Rx subscription that posts into a LiveData, and onCleared disposes that subscription.
 * refreshData asks every repository to reload.
 */
package com.valtavio.consumer.features.wallet.viewmodels

import android.util.ArrayMap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valtavio.consumer.features.accounts.models.AccountsRepository
import com.valtavio.consumer.features.accounts.models.RebateTotalsRepository
import com.valtavio.consumer.features.giftcards.models.GiftCard
import com.valtavio.consumer.features.giftcards.models.GiftCardsRepository
import com.valtavio.consumer.features.linkedbank.models.BankAccount
import com.valtavio.consumer.features.linkedbank.models.BankAccountRepository
import com.valtavio.consumer.features.linkedcards.models.LinkedCard
import com.valtavio.consumer.features.linkedcards.models.LinkedCardsRepository
import com.valtavio.consumer.features.wallet.models.RebateTotals
import com.valtavio.consumer.networking.NetworkResource
import io.reactivex.observers.DisposableObserver
import timber.log.Timber

class WalletViewModel : ViewModel() {
    private val rebateTotalsRepository = RebateTotalsRepository
    private val giftCardsRepository = GiftCardsRepository
    private val linkedCardsRepository = LinkedCardsRepository
    private val bankAccountRepository = BankAccountRepository.getInstance()
    private val accountsRepository = AccountsRepository

    private var bankAccountLiveData: MutableLiveData<NetworkResource<BankAccount>>? = null
    private var giftCardsLiveData: MutableLiveData<ArrayMap<String, NetworkResource<List<GiftCard>>>>? = null
    private var linkedCardsLiveData: MutableLiveData<NetworkResource<List<LinkedCard>>>? = null
    private var rebateTotalsLiveData: MutableLiveData<NetworkResource<RebateTotals>>? = null
    var showOrderDebitCardLiveData: MediatorLiveData<Boolean>? = null

    private var giftCardsObserver: DisposableObserver<ArrayMap<String, NetworkResource<List<GiftCard>>>>? = null

    val bankAccount: MutableLiveData<NetworkResource<BankAccount>>
        get() {
            if (bankAccountLiveData == null) {
                bankAccountLiveData = bankAccountRepository.bankAccount
            }

            return bankAccountLiveData!!
        }

    /**
     * On first access, subscribes to the gift card stream. Each map it emits, keyed by String, is
     * posted with postValue, so emissions from a background thread are delivered on the main
     * thread.
     */
    val giftCards: LiveData<ArrayMap<String, NetworkResource<List<GiftCard>>>>
        get() {
            if (giftCardsLiveData == null) {
                giftCardsLiveData = MutableLiveData()

                giftCardsObserver = object : DisposableObserver<ArrayMap<String, NetworkResource<List<GiftCard>>>>() {
                    override fun onNext(giftCards: ArrayMap<String, NetworkResource<List<GiftCard>>>) {
                        giftCardsLiveData?.postValue(giftCards)
                    }

                    override fun onError(e: Throwable) {
                        // Errors are only logged. The LiveData keeps its last posted map, and no
                        // further maps arrive, because an Rx stream ends after onError.
                        Timber.e(e)
                    }

                    override fun onComplete() {}
                }

                giftCardsRepository.getGiftCards().subscribe(giftCardsObserver!!)
            }

            return giftCardsLiveData!!
        }

    val linkedCards: MutableLiveData<NetworkResource<List<LinkedCard>>>
        get() {
            if (linkedCardsLiveData == null) {
                linkedCardsLiveData = linkedCardsRepository.getLinkedCards()
            }

            return linkedCardsLiveData!!
        }

    val rebateTotals: LiveData<NetworkResource<RebateTotals>>
        get() {
            if (rebateTotalsLiveData == null) {
                rebateTotalsLiveData = rebateTotalsRepository.getRebateTotals()
            }

            return rebateTotalsLiveData!!
        }

    val showOrderDebitCard: LiveData<Boolean>
        get() {
            // Starts at false so observers see a value before the attributes load.
            if (showOrderDebitCardLiveData == null) {
                showOrderDebitCardLiveData = MediatorLiveData()
                showOrderDebitCardLiveData!!.value = false

                // The flag is true unless attribute 18 of the spending account has the value "1".
                // A value of "1" gives false, while "0", a missing attribute or a missing map
                // gives true.
                showOrderDebitCardLiveData!!.addSource(accountsRepository.getSpendingAccountAttributes(18)) { attributes ->
                    showOrderDebitCardLiveData?.setValue(attributes?.get(18)?.data?.value != "1")
                }
            }

            return showOrderDebitCardLiveData!!
        }

    override fun onCleared() {
        giftCardsObserver?.dispose()
    }

    /**
     * Reload requests go to all five repositories. The LiveData fields already cached in this
     * model are not replaced here.
     */
    fun refreshData() {
        rebateTotalsRepository.refreshData()
        giftCardsRepository.refreshData()
        linkedCardsRepository.refreshData()
        bankAccountRepository.refreshData()
        accountsRepository.refreshData()
    }

    /**
     * Hands the removal to the bank account repository. This model keeps no bank state of its own
     * beyond the cached LiveData.
     */
    fun removeBankAccount() {
        bankAccountRepository.removeLinkedBankAccount()
    }
}
