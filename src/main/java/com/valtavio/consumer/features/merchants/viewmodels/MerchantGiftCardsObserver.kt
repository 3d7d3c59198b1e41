/*
 * Takes the repository's gift cards, keyed by merchant group guid, and posts the entry for one
 * merchant's group into MerchantDetailsViewModel.giftCards.
 */
package com.valtavio.consumer.features.merchants.viewmodels

import android.util.ArrayMap

import com.valtavio.consumer.features.giftcards.models.GiftCard
import com.valtavio.consumer.features.merchants.models.Merchant
import com.valtavio.consumer.networking.NetworkResource

import io.reactivex.observers.DisposableObserver

import timber.log.Timber

class MerchantGiftCardsObserver(
    private val viewModel: MerchantDetailsViewModel,
    private val merchant: NetworkResource<*>
) : DisposableObserver<ArrayMap<String, NetworkResource<List<GiftCard>>>>() {
    override fun onNext(giftCards: ArrayMap<String, NetworkResource<List<GiftCard>>>) {
        // postValue hands the value to the main thread, so emissions may come from any thread. A
        // group missing from the map posts null.
        viewModel.giftCardsLiveData.postValue(giftCards[(merchant.data as Merchant).merchantGroupGuid])
    }

    override fun onError(e: Throwable) {
        Timber.e(e)
    }

    override fun onComplete() {}
}
