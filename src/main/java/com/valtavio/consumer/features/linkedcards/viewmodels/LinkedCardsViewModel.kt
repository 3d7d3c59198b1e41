/*
 * Loads the linked-card list through PaymentMethodsRepository rather than LinkedCardsRepository,
 * and publishes successes and errors into one LiveData owned by this view model. The first
 * getLinkedCards call creates that LiveData and starts a load; refreshData reloads it, and
 * unlinkCard goes through LinkedCardsRepository and then refreshes. Subscriptions live in a
 * CompositeDisposable that is disposed in onCleared.
 */
package com.valtavio.consumer.features.linkedcards.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valtavio.consumer.common.extensions.plusAssign
import com.valtavio.consumer.features.giftcards.models.PaymentMethodsRepository
import com.valtavio.consumer.features.linkedcards.models.LinkedCard
import com.valtavio.consumer.features.linkedcards.models.LinkedCardList
import com.valtavio.consumer.features.linkedcards.models.LinkedCardsRepository
import com.valtavio.consumer.networking.NetworkResource
import com.valtavio.consumer.networking.NetworkingExceptionUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class LinkedCardsViewModel : ViewModel() {

    private val disposables = CompositeDisposable()

    private val linkedCardsRepository = LinkedCardsRepository
    private val paymentMethodsRepository = PaymentMethodsRepository

    private var linkedCardsLiveData: MutableLiveData<NetworkResource<List<LinkedCard>>>? = null

    fun getLinkedCards(): MutableLiveData<NetworkResource<List<LinkedCard>>> {
        // A refresh run before this point has no LiveData to post into, so its result is lost.
        linkedCardsLiveData  ?: run {
            linkedCardsLiveData = MutableLiveData()
            refreshData()
        }
        return linkedCardsLiveData!!
    }

    override fun onCleared() {
        // After dispose, any subscription added by a later refreshData is disposed at once.
        disposables.dispose()
    }

    fun refreshData() {
        // No loading state is posted, so observers keep the previous list until the new result
        // arrives.
        disposables += paymentMethodsRepository.loadPaymentMethods()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(paymentMethodsLoaded(this), paymentMethodsFailed(this))
    }

    fun unlinkCard(linkedCardGuid: String) {
        // Reloads once the unlink request has finished, so the list no longer holds the card.
        linkedCardsRepository.unlinkCard(linkedCardGuid, Action { refreshData() })
    }

    private fun paymentMethodsLoaded(viewModel: LinkedCardsViewModel) = Consumer<LinkedCardList> {
        viewModel.linkedCardsLiveData?.postValue(NetworkResource.success<List<LinkedCard>>(it))
    }

    // A Throwable that is not an Exception leaves the list as it was.
    private fun paymentMethodsFailed(viewModel: LinkedCardsViewModel) = Consumer<Throwable> {
        if (it is Exception) {
            // The error holds only the status converted from the exception; the previous list data
            // is not kept.
            viewModel.linkedCardsLiveData?.postValue(NetworkResource.error(NetworkingExceptionUtils.convertExceptionToNetworkStatus(it), null, null))
        }
    }

}
