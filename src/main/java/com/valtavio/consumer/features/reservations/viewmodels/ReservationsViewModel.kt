package com.valtavio.consumer.features.reservations.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valtavio.consumer.features.reservations.models.Reservation
import com.valtavio.consumer.features.reservations.models.ReservationsRepository
import com.valtavio.consumer.networking.NetworkResource
import com.valtavio.consumer.networking.NetworkingExceptionUtils
import io.reactivex.observers.DisposableObserver
import timber.log.Timber

/**
 * Model responsible for reservations-oriented tasks. This model is designed to interact with the
 * [ReservationsRepository] and thus enables an entire data retrieval and caching flow
 * through the standard [ViewModel].
 */
class ReservationsViewModel : ViewModel() {

    /** Reservations repository to query for reservations data. */
    private val reservationsRepository = ReservationsRepository

    /** [Observer] [LiveData] that observes for future reservations updates. */
    private var futureReservationsObserver: DisposableObserver<NetworkResource<LinkedHashMap<String, NetworkResource<Reservation>>>>? = null

    /** [LiveData] that keeps track of the future reservations. */
    private var futureReservationsLiveData: MutableLiveData<NetworkResource<List<NetworkResource<Reservation>>>>? = null

    /** [Observer] [LiveData] that observes for past reservations updates. */
    private var pastReservationsObserver: DisposableObserver<NetworkResource<LinkedHashMap<String, NetworkResource<Reservation>>>>? = null

    /** [LiveData] that keeps track of the past reservations. */
    private var pastReservationsLiveData: MutableLiveData<NetworkResource<List<NetworkResource<Reservation>>>>? = null

    /**
     * Gets future reservations, creating the necessary data transformation logic if the
     * [LiveData] has not already been created.
     *
     * @return The [LiveData] corresponding to the future reservations.
     */
    fun getFutureReservations(): LiveData<NetworkResource<List<NetworkResource<Reservation>>>> {
        // The live data and its subscription are created only on the first call. Later calls
        // return the same live data without subscribing again.
        if (futureReservationsLiveData == null) {
            futureReservationsLiveData = MutableLiveData()

            // Setup observer that will transform reservations map into a list
            futureReservationsObserver =
                object : DisposableObserver<NetworkResource<LinkedHashMap<String, NetworkResource<Reservation>>>>() {
                    // Values come out in the map's insertion order. The status is copied from the
                    // incoming resource, and only the data is reshaped. postValue allows delivery
                    // from a background thread. If several values are posted before the main
                    // thread runs, only the latest is dispatched.
                    override fun onNext(futureReservations: NetworkResource<LinkedHashMap<String, NetworkResource<Reservation>>>) {
                        futureReservationsLiveData?.postValue(
                            NetworkResource.copyStatusForDataTransformation(futureReservations,
                                futureReservations.data?.values?.toList())
                        )
                    }

                    // Under the Rx contract nothing follows onError, so this subscription stops
                    // updating the live data.
                    override fun onError(e: Throwable) {
                        // Presently, we only handle exceptions as network errors, though, to be thorough it would
                        // be ideal to handle other errors properly as well
                        Timber.e(e)
                        // A Throwable that is not an Exception is only logged, and the live data
                        // keeps its current value. For exceptions, the last list is passed as data
                        // so it can still be shown alongside the error. It is read with .value,
                        // which may lag behind a value still pending from postValue.
                        if (e is Exception) {
                            futureReservationsLiveData?.postValue(
                                NetworkResource.error(
                                    NetworkingExceptionUtils.convertExceptionToNetworkStatus(e),
                                    null,
                                    futureReservationsLiveData?.value?.data
                                )
                            )
                        }
                    }

                    // Completion leaves the last posted value in place.
                    override fun onComplete() {
                        // Unused
                    }
                }

            // Register observer
            reservationsRepository.getFutureReservations().subscribe(futureReservationsObserver!!)
        }

        return futureReservationsLiveData!!
    }

    /**
     * Gets past reservations, creating the necessary data transformation logic if the
     * [LiveData] has not already been created.
     *
     * @return The [LiveData] corresponding to the past reservations.
     */
    fun getPastReservations(): LiveData<NetworkResource<List<NetworkResource<Reservation>>>> {
        // Same lazy creation and single subscription as for future reservations, but for the past
        // list.
        if (pastReservationsLiveData == null) {
            pastReservationsLiveData = MutableLiveData()

            // Setup observer that will transform reservations map into a list
            pastReservationsObserver =
                object : DisposableObserver<NetworkResource<LinkedHashMap<String, NetworkResource<Reservation>>>>() {
                    override fun onNext(pastReservations: NetworkResource<LinkedHashMap<String, NetworkResource<Reservation>>>) {
                        pastReservationsLiveData?.postValue(
                            NetworkResource.copyStatusForDataTransformation(pastReservations,
                                pastReservations.data?.values?.toList())
                        )
                    }

                    // Same error handling as for future reservations. After this, the past
                    // subscription delivers nothing more.
                    override fun onError(e: Throwable) {
                        // Presently, we only handle exceptions as network errors, though, to be thorough it would
                        // be ideal to handle other errors properly as well
                        Timber.e(e)
                        if (e is Exception) {
                            pastReservationsLiveData?.postValue(
                                NetworkResource.error(
                                    NetworkingExceptionUtils.convertExceptionToNetworkStatus(e),
                                    null,
                                    pastReservationsLiveData?.value?.data
                                )
                            )
                        }
                    }

                    override fun onComplete() {
                        // Unused
                    }
                }

            // Register observer
            reservationsRepository.getPastReservations().subscribe(pastReservationsObserver!!)
        }

        return pastReservationsLiveData!!
    }

    /**
     * Cleans up for when the [ViewModel] has been cleared and is no longer needed.
     */
    override fun onCleared() {
        // Cleanup observers
        pastReservationsObserver?.dispose()
        // The observers are null if their getter was never called. Disposing ends the
        // subscriptions so they no longer post into this cleared view model.
        futureReservationsObserver?.dispose()
    }

    /**
     * Refreshes data, getting the latest reservations information.
     */
    fun refreshData() {
        // Fresh results arrive through the subscribed observers, not through a return value here.
        reservationsRepository.refreshData()
    }

    companion object {
        const val TAG = "ReservationsVM"
    }
}
