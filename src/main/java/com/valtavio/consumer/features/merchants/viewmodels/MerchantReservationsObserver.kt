/*
 * Narrows each emission of future reservations down to one merchant's and posts them to
 * MerchantDetailsViewModel.reservations. The list is rebuilt from scratch on every emission and
 * keeps the map's iteration order.
 */
package com.valtavio.consumer.features.merchants.viewmodels

import com.valtavio.consumer.features.merchants.models.Merchant
import com.valtavio.consumer.features.reservations.models.Reservation
import com.valtavio.consumer.networking.NetworkResource

import io.reactivex.observers.DisposableObserver

import java.util.LinkedHashMap

import timber.log.Timber

class MerchantReservationsObserver(
    private val merchant: NetworkResource<*>,
    private val viewModel: MerchantDetailsViewModel
) :
    DisposableObserver<NetworkResource<LinkedHashMap<String, NetworkResource<Reservation>>>>() {
    override fun onNext(futureReservations: NetworkResource<LinkedHashMap<String, NetworkResource<Reservation>>>) {
        val thisMerchantReservations = mutableListOf<NetworkResource<Reservation>>()
        // A null map counts as empty. The outer resource's own status is not read here.
        futureReservations.data?.values.orEmpty().forEach {
            // The merchant resource is cast on every emission; it was captured from a SUCCESS
            // result.
            if (it.data?.merchantGuid == (merchant.data as Merchant).guid) {
                thisMerchantReservations.add(it)
            }
        }
        // The first match is handed to copyStatusForDataTransformation together with the whole
        // list. With no matches, the result is posted as a successful empty list.
        if (thisMerchantReservations.isNotEmpty()) {
            viewModel.reservationsLiveData.postValue(
                NetworkResource.copyStatusForDataTransformation(thisMerchantReservations[0],
                    thisMerchantReservations))
        } else {
            viewModel.reservationsLiveData.postValue(NetworkResource.success(listOf()))
        }
    }

    /**
     * Errors are only logged, leaving reservations at their last value.
     */
    override fun onError(e: Throwable) {
        Timber.e(e)
    }

    override fun onComplete() {}
}
