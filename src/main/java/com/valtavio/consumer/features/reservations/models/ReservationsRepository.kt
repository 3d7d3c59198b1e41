/*
 * Keeps past and future reservation lists in two BehaviorSubjects, each holding a guid-keyed map
 * wrapped in a load status. The getters start a load only when needed. Each load turns the
 * installation id into a request, runs it on the io scheduler, converts the list to a map and
 * publishes the result on the main thread. getReservation reads single entries from whichever list
 * is already cached.
 */
package com.valtavio.consumer.features.reservations.models

import android.annotation.SuppressLint
import androidx.lifecycle.MediatorLiveData
import com.valtavio.consumer.common.extensions.toDeferedSingle
import com.valtavio.consumer.features.authentication.ReservationsRequestMapper
import com.valtavio.consumer.features.pushnotifications.PushNotificationRegistrationHelper
import com.valtavio.consumer.features.reservations.networking.ReservationsRequest
import com.valtavio.consumer.features.users.RequestHandlers
import com.valtavio.consumer.networking.NetworkResource
import com.valtavio.consumer.networking.NetworkStatus
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

object ReservationsRepository {

    const val TAG = "ReservationsRepo"

    /**
     * Declared as var so clearLoggedInUserData can swap in fresh subjects; readers should fetch
     * the subject again rather than keep an old reference.
     */
    var pastReservationsBehaviorSubject =
        BehaviorSubject.create<NetworkResource<LinkedHashMap<String, NetworkResource<Reservation>>>>()
    var futureReservationsBehaviorSubject =
        BehaviorSubject.create<NetworkResource<LinkedHashMap<String, NetworkResource<Reservation>>>>()

    //Live data for a single reservation
    private var reservationLiveData: MediatorLiveData<NetworkResource<Reservation>>? = null

    fun clearLoggedInUserData() {
        // Swapping in new subjects instead of emitting into the old ones means anyone still
        // holding an old subject gets nothing more from it than the answer of a load already
        // under way. Callers must fetch again after logout.
        pastReservationsBehaviorSubject =
            BehaviorSubject.create<NetworkResource<LinkedHashMap<String, NetworkResource<Reservation>>>>()
        futureReservationsBehaviorSubject =
            BehaviorSubject.create<NetworkResource<LinkedHashMap<String, NetworkResource<Reservation>>>>()
        reservationLiveData = null
    }

    /**
     * All callers share one MediatorLiveData, so each call replaces the value that observers from
     * earlier calls also see. The value is set only here, so later loads do not update it.
     */
    fun getReservation(reservationGuid: String): MediatorLiveData<NetworkResource<Reservation>> {
        //deliver a cached copy from the past or future list, otherwise report loading
        if (reservationLiveData == null) {
            reservationLiveData = MediatorLiveData()
        }

        // The past list is checked first, so a guid present in both lists resolves to the past
        // entry.
        if (pastReservationsBehaviorSubject.value?.data?.containsKey(reservationGuid) == true) {
            reservationLiveData!!.value = NetworkResource.copyStatusForDataTransformation(
                pastReservationsBehaviorSubject.value!!.data!![reservationGuid]!!,
                pastReservationsBehaviorSubject.value!!.data!![reservationGuid]!!.data
            )
        } else if (futureReservationsBehaviorSubject.value?.data?.containsKey(reservationGuid) == true) {
            reservationLiveData!!.value = NetworkResource.copyStatusForDataTransformation(
                futureReservationsBehaviorSubject.value!!.data!![reservationGuid]!!,
                futureReservationsBehaviorSubject.value!!.data!![reservationGuid]!!.data
            )
        } else {
            // Nothing here starts a load; the caller gets loading with null data until it calls
            // this again.
            reservationLiveData!!.value = NetworkResource.loading<Reservation>(null)
        }
        return reservationLiveData!!
    }

    fun getPastReservations(): BehaviorSubject<NetworkResource<LinkedHashMap<String, NetworkResource<Reservation>>>> {
        // A load starts only when there is no value yet or the last one failed. A second call
        // during LOADING or after SUCCESS just returns the subject.
        if (pastReservationsBehaviorSubject.value?.status != NetworkStatus.SUCCESS
            && pastReservationsBehaviorSubject.value?.status != NetworkStatus.LOADING) {
            loadPastReservations()
        }
        return pastReservationsBehaviorSubject
    }

    fun getFutureReservations(): BehaviorSubject<NetworkResource<LinkedHashMap<String, NetworkResource<Reservation>>>> {
        if (futureReservationsBehaviorSubject.value?.status != NetworkStatus.SUCCESS
            && futureReservationsBehaviorSubject.value?.status != NetworkStatus.LOADING) {
            loadFutureReservations()
        }
        return futureReservationsBehaviorSubject
    }

    @Suppress("UNCHECKED_CAST")
    @SuppressLint("CheckResult")
    fun loadPastReservations() {
        // The previous map is carried into the loading state so a list already shown stays visible
        // during a refresh.
        pastReservationsBehaviorSubject.onNext(NetworkResource.loading(pastReservationsBehaviorSubject.value?.data))
        // The subject is captured before the async work, so a result from a load started before
        // clearLoggedInUserData reaches the old subject, not the new one.
        val subject = pastReservationsBehaviorSubject
        // The whole chain, including the network call, runs on the io scheduler; the success or
        // failure emission is delivered on the main thread.
        PushNotificationRegistrationHelper.getUniqueInstallationId()
            .toDeferedSingle()
            .flatMap { ReservationsRequestMapper.apply(it) as Single<ReservationsRequest> }
            .map { it.loadDataFromNetwork() }
            .map { it.convertListToMap() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { successMap -> subject.onNext(NetworkResource.success(successMap)) },
                { failureThrowable -> subject.onNext(NetworkResource.failure(failureThrowable, subject.value?.data)) }
            )
    }

    @Suppress("UNCHECKED_CAST")
    @SuppressLint("CheckResult")
    fun loadFutureReservations() {
        futureReservationsBehaviorSubject.onNext(NetworkResource.loading(futureReservationsBehaviorSubject.value?.data))
        val subject = futureReservationsBehaviorSubject

        PushNotificationRegistrationHelper.getUniqueInstallationId()
            .toDeferedSingle()
            .flatMap { RequestHandlers.reservations.apply(it) as Single<ReservationsRequest> }
            .map { it.loadDataFromNetwork() }
            .map { it.convertListToMap() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { successMap -> subject.onNext(NetworkResource.success(successMap)) },
                { failureThrowable -> subject.onNext(NetworkResource.failure(failureThrowable, subject.value?.data)) }
            )
    }

    /**
     * LinkedHashMap keeps the server's order. A repeated guid overwrites the value but keeps its
     * first position: [A, B, A'] gives keys A, B with A' stored. An empty list gives an empty map,
     * still emitted as success.
     */
    fun List<Reservation>.convertListToMap(): LinkedHashMap<String, NetworkResource<Reservation>> {
        return LinkedHashMap<String, NetworkResource<Reservation>>().apply {
            this@convertListToMap.forEach {
                this[it.guid] = NetworkResource.success(it)
            }
        }
    }

    /**
     * Unlike the getters, this starts both loads even if one is already running. Whichever
     * overlapping load finishes last sets the value.
     */
    fun refreshData() {
        loadPastReservations()
        loadFutureReservations()
    }

}
