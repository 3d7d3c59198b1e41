/*
 * Takes maps from merchant group guid to gift card resources and publishes only the entry for this
 * group; errors are just logged and completion does nothing.
 */
package com.valtavio.consumer.features.giftcards.viewmodels

import android.util.ArrayMap

import com.valtavio.consumer.features.giftcards.models.GiftCard
import com.valtavio.consumer.networking.NetworkResource

import io.reactivex.observers.DisposableObserver

import timber.log.Timber

/**
 * Publishes this merchant group's gift cards and requests payment info for cards that lack it.
 */
class GiftCardDetailsViewModelObserver(
    private val viewModel: GiftCardDetailsViewModel,
    private val merchantGroupGuid: String?
) : DisposableObserver<ArrayMap<String, NetworkResource<List<GiftCard>>>>() {

    override fun onComplete() {
    }

    override fun onNext(t: ArrayMap<String, NetworkResource<List<GiftCard>>>) {
        // Posts null when the map has no entry for the guid.
        viewModel.giftCardsLiveData.postValue(t[merchantGroupGuid])
        t[merchantGroupGuid]?.data?.forEach { giftCard ->
            if (giftCard.paymentInfo == null) {
                // Each emission asks again for every card still lacking payment info.
                viewModel.giftCardsRepository.getPaymentInfo(giftCard.guid)
            }
        }
    }

    override fun onError(e: Throwable) {
        Timber.e(e)
    }
}
