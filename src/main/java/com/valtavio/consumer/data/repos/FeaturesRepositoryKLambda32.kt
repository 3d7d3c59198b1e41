/*
 * Pairs a predicate and a consumer, both switched by classId. test keeps CONFIGURATION Features
 * for id 0; for other ids it passes only NetworkResources whose status is SUCCESS. accept logs
 * Throwables for id 2; for other ids it emits a reservations map as success on the future
 * reservations subject.
 */
package com.valtavio.consumer.data.repos

import com.valtavio.consumer.data.models.Features
import com.valtavio.consumer.features.reservations.models.Reservation
import com.valtavio.consumer.features.reservations.models.ReservationsRepository
import com.valtavio.consumer.networking.NetworkResource
import com.valtavio.consumer.networking.NetworkStatus
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import timber.log.Timber

/**
 * [classId] selects which of the merged lambda bodies this instance runs.
 */
class FeaturesRepositoryKLambda32(@JvmField val classId: Int) : Predicate<Any>, Consumer<Any> {
    @Throws(Exception::class)
    override fun test(t: Any): Boolean {
        return when (classId) {
            // The dashboard and other non-zero ids use the status check instead, and a
            // non-NetworkResource input there throws on the cast.
            0 -> (t as Features).id == Features.ConfigurationType.CONFIGURATION.value
            else -> (t as NetworkResource<*>).status == NetworkStatus.SUCCESS
        }
    }

    @Suppress("UNCHECKED_CAST")
    @Throws(Exception::class)
    override fun accept(t: Any) {
        when (classId) {
            2 -> Timber.e(t as Throwable)
            else -> {
                val map = t as LinkedHashMap<String, NetworkResource<Reservation>>
                // Ids 0, 1 and 3 all reach this branch, so a non-map input to any of them throws
                // on the cast.
                ReservationsRepository.futureReservationsBehaviorSubject.onNext(NetworkResource.success(map))
            }
        }
    }

    companion object {
        @JvmField
        val INSTANCE = FeaturesRepositoryKLambda32(0)

        @JvmField
        val DASHBOARD_VIEW_MODEL =
            FeaturesRepositoryKLambda32(1)

        @JvmField
        val ONLINE_MERCHANTS_FRAGMENT =
            FeaturesRepositoryKLambda32(2)

        @JvmField
        val RESERVATIONS_REPOSITORY =
            FeaturesRepositoryKLambda32(3)
    }
}
