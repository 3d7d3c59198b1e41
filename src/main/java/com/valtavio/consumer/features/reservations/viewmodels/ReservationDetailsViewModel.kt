package com.valtavio.consumer.features.reservations.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.valtavio.consumer.features.merchants.models.Merchant
import com.valtavio.consumer.features.merchants.models.MerchantsRepository
import com.valtavio.consumer.features.reservations.models.Reservation
import com.valtavio.consumer.features.reservations.models.ReservationsRepository
import com.valtavio.consumer.networking.NetworkResource

/**
 * View model that provides reservation details along with the corresponding merchant.
 */
class ReservationDetailsViewModel : ViewModel() {

    /** Merchants repository to query for merchant data. */
    private val merchantsRepository = MerchantsRepository

    /** Reservations repository to query for reservation data. */
    private val reservationsRepository = ReservationsRepository

    /** Reservation guid that is up to date based on [setReservation] and triggers network and local resource queries. */
    private var reservationGuidLiveData = MutableLiveData<String>()

    /** Reservation data that is up to date based on [reservationGuidLiveData] and is automatically queried from the network or local cache. */
    private var reservationLiveData : LiveData<NetworkResource<Reservation>> = Transformations.switchMap(reservationGuidLiveData) { reservationGuid ->
        reservationsRepository.getReservation(reservationGuid)
    }

    /** Merchant data that is up to date based on [reservationLiveData] and is automatically queried from the network or local cache. */
    private var merchantLiveData : LiveData<NetworkResource<Merchant>> = Transformations.switchMap(reservationLiveData) { reservationResource ->
        if (reservationResource?.data == null) {
            // Returning null leaves the merchant live data with no source. It keeps its last value
            // until a reservation with data arrives.
            return@switchMap null
        }

        // Every new reservation emission, such as loading and then success, requests the merchant
        // again. The previous merchant source is dropped.
        merchantsRepository.getMerchant(reservationResource.data.merchantGuid)
    }

    /**
     * Values flow only while this is observed, and only after setReservation has been called.
     */
    fun getReservation() : LiveData<NetworkResource<Reservation>> {
        return reservationLiveData
    }

    fun getMerchant() : LiveData<NetworkResource<Merchant>> {
        return merchantLiveData
    }

    /**
     * This sets the reservation id value, which triggers a new network request for the corresponding reservation. Once
     * that is received the corresponding merchant is requested as well, and, at each step, the respective live data
     * objects are updated accordingly.
     */
    fun setReservation(reservationGuid: String) {
        // setValue must run on the main thread. Each new guid swaps the reservation source, which
        // in turn swaps the merchant source.
        reservationGuidLiveData.value = reservationGuid
    }

    companion object {
        const val TAG = "ReservationDetailsVM"
    }
}
