/*
 * Loads a merchant by guid and, after it arrives successfully, fetches that merchant group's gift
 * cards and the user's future reservations, exposing all three as LiveData. Setting the guid
 * drives a switchMap that swaps in the repository's merchant LiveData. Each SUCCESS emission then
 * disposes the previous Rx observer and subscribes a new one, which writes results back into this
 * view model's internal mediators. As with any MediatorLiveData, those sources only run while
 * giftCards or reservations has an active observer.
 */
package com.valtavio.consumer.features.merchants.viewmodels

import android.util.ArrayMap

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.valtavio.consumer.features.giftcards.models.GiftCard
import com.valtavio.consumer.features.giftcards.models.GiftCardsRepository
import com.valtavio.consumer.features.merchants.models.Merchant
import com.valtavio.consumer.features.merchants.models.MerchantsRepository
import com.valtavio.consumer.features.reservations.models.Reservation
import com.valtavio.consumer.features.reservations.models.ReservationsRepository
import com.valtavio.consumer.networking.NetworkResource
import com.valtavio.consumer.networking.NetworkStatus

import io.reactivex.observers.DisposableObserver

import java.util.LinkedHashMap

class MerchantDetailsViewModel : ViewModel() {
    companion object {
        const val TAG = "MerchantDetailsVM"
    }

    private val merchantsRepository = MerchantsRepository
    val giftCardsRepository = GiftCardsRepository
    val reservationsRepository = ReservationsRepository

    private val merchantGuidLiveData = MutableLiveData<String>()
    /**
     * switchMap drops the previous repository LiveData whenever a new guid arrives, so emissions
     * for an earlier merchant stop reaching merchantLiveData.
     */
    private val merchantLiveData: LiveData<NetworkResource<Merchant>> = Transformations.switchMap(merchantGuidLiveData) { merchantGuid ->
        return@switchMap merchantsRepository.getMerchant(merchantGuid)
    }
    /**
     * Internal so the Rx observers in this package can post into it.
     */
    internal val giftCardsLiveData = MediatorLiveData<NetworkResource<List<GiftCard>>>()
    internal val reservationsLiveData = MediatorLiveData<NetworkResource<List<NetworkResource<Reservation>>>>()
    /**
     * Kept so the next merchant success, or onCleared, can dispose the old subscription before
     * another one is started.
     */
    var giftCardsObserver: DisposableObserver<ArrayMap<String, NetworkResource<List<GiftCard>>>>? = null
    var reservationsObserver: DisposableObserver<NetworkResource<LinkedHashMap<String,NetworkResource<Reservation>>>>? = null

    init {
        // Gift cards and reservations are only looked up once the merchant has loaded
        giftCardsLiveData.addSource(merchantLiveData) {
            // Loading and error states of the merchant post nothing, so gift cards keep whatever
            // value they last had.
            when (it.status) {
                NetworkStatus.SUCCESS -> {
                    giftCardsObserver?.dispose()
                    giftCardsObserver = MerchantGiftCardsObserver(this, it)
                    // A SUCCESS resource is assumed to carry data; a null here throws.
                    giftCardsRepository.getGiftCards(it.data!!.merchantGroupGuid).subscribe(giftCardsObserver!!)
                }
                else -> {}
            }
        }
        reservationsLiveData.addSource(merchantLiveData) {
            when (it.status) {
                NetworkStatus.SUCCESS -> {
                    reservationsObserver?.dispose()
                    // The merchant resource is handed over so the observer can filter reservations
                    // by this merchant's guid.
                    reservationsObserver = MerchantReservationsObserver(it, this)
                    // All future reservations are requested; the per-merchant filtering happens in
                    // MerchantReservationsObserver.
                    reservationsRepository.getFutureReservations().subscribe(reservationsObserver!!)
                }
                else -> {}
            }
        }
    }

    /**
     * Exposed as MutableLiveData, so setting it directly has the same effect as setMerchantGuid.
     */
    val merchantGuid: MutableLiveData<String>
        get() = merchantGuidLiveData

    val merchant: LiveData<NetworkResource<Merchant>>
        get() = merchantLiveData

    val giftCards: LiveData<NetworkResource<List<GiftCard>>>
        get() = giftCardsLiveData

    val reservations: LiveData<NetworkResource<List<NetworkResource<Reservation>>>>
        get() = reservationsLiveData

    /**
     * Disposing stops the observers from posting into this view model after it is cleared.
     */
    override fun onCleared() {
        giftCardsObserver?.dispose()
        reservationsObserver?.dispose()
    }

    fun setMerchantGuid(merchantGuid: String) {
        // LiveData.setValue must run on the main thread.
        merchantGuidLiveData.value = merchantGuid
    }
}
