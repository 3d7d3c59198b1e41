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
class `FeaturesRepositoryK$$ExternalSyntheticLambda32`(@JvmField val classId: Int) : Predicate<Any>, Consumer<Any> {
    @Throws(Exception::class)
    override fun test(t: Any): Boolean {
        // Id 0 tests a Features id. Every other id tests a NetworkResource, passing only SUCCESS.
        return when (classId) {
            0 -> (t as Features).id == Features.ConfigurationType.CONFIGURATION.value
            else -> (t as NetworkResource<*>).status == NetworkStatus.SUCCESS
        }
    }

    @Suppress("UNCHECKED_CAST")
    @Throws(Exception::class)
    override fun accept(t: Any) {
        // Id 2 only logs. Ids 0, 1 and 3 push the map into future reservations.
        when (classId) {
            2 -> Timber.e(t as Throwable)
            else -> {
                // The cast does not check key or value types; a mismatch shows up only where
                // entries are read.
                val map = t as LinkedHashMap<String, NetworkResource<Reservation>>
                ReservationsRepository.futureReservationsBehaviorSubject.onNext(NetworkResource.success(map))
            }
        }
    }

    companion object {
        @JvmField
        val INSTANCE = `FeaturesRepositoryK$$ExternalSyntheticLambda32`(0)

        @JvmField
        val `INSTANCE$com$valtavio$consumer$features$dashboard$viewmodels$DashboardViewModel$$InternalSyntheticLambda$0$1e39d337ce86a7c6e9131ce69ea5da6021ce085e8717085fc77c1c439955f5e2$0` =
            `FeaturesRepositoryK$$ExternalSyntheticLambda32`(1)

        @JvmField
        val `INSTANCE$com$valtavio$consumer$features$merchants$online$OnlineMerchantsFragment$$InternalSyntheticLambda$0$773c5996519aaaa47e6cbc90dca30e7b56410633b81960df592a586488e91ec5$1` =
            `FeaturesRepositoryK$$ExternalSyntheticLambda32`(2)

        @JvmField
        val `INSTANCE$com$valtavio$consumer$features$reservations$models$ReservationsRepository$$InternalSyntheticLambda$0$e90693f0e5ee7ffad7387daf8d95fbdc64d61550770d4ecea4d179cd0ba8b82b$3` =
            `FeaturesRepositoryK$$ExternalSyntheticLambda32`(3)
    }
}
