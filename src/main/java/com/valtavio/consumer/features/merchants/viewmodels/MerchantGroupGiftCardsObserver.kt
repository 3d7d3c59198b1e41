/*
 * Picks one merchant group's gift cards out of each keyed map the repository emits and posts them
 * to MerchantGroupDetailsViewModel.giftCards.
 */
package com.valtavio.consumer.features.merchants.viewmodels

import android.util.ArrayMap

import com.valtavio.consumer.features.giftcards.models.GiftCard
import com.valtavio.consumer.networking.NetworkResource

import io.reactivex.observers.DisposableObserver

import timber.log.Timber

class MerchantGroupGiftCardsObserver(
    private val viewModel: MerchantGroupDetailsViewModel,
    private val merchantGroupGuid: String?
) : DisposableObserver<ArrayMap<String, NetworkResource<List<GiftCard>>>>() {
    override fun onNext(giftCards: ArrayMap<String, NetworkResource<List<GiftCard>>>) {
        // A null guid, or a group absent from the map, posts null. Errors are only logged, so the
        // last posted value stays in place.
        viewModel.giftCardsLiveData?.postValue(giftCards[merchantGroupGuid])
    }

    override fun onError(e: Throwable) {
        Timber.e(e)
    }

    override fun onComplete() {}
}
