/*
 * Holds a Features predicate and a consumer that publishes successful results. For classId 1, a
 * created Account goes to the create-account LiveData and the accounts are reloaded. Every other
 * id casts the input to a map of reservations and emits it as success on the past reservations
 * subject.
 */
package com.valtavio.consumer.data.repos

import com.valtavio.consumer.data.models.Features
import com.valtavio.consumer.features.accounts.models.Account
import com.valtavio.consumer.features.accounts.models.AccountsRepository
import com.valtavio.consumer.features.reservations.models.Reservation
import com.valtavio.consumer.features.reservations.models.ReservationsRepository
import com.valtavio.consumer.networking.NetworkResource
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate

/**
 * [classId] selects which of the merged lambda bodies this instance runs.
 */
class FeaturesRepositoryKLambda31(@JvmField val classId: Int) : Predicate<Any>, Consumer<Any> {
    @Throws(Exception::class)
    override fun test(t: Any): Boolean {
        return (t as Features).id == Features.ConfigurationType.CONFIGURATION.value
    }

    @Suppress("UNCHECKED_CAST")
    @Throws(Exception::class)
    override fun accept(t: Any) {
        when (classId) {
            1 -> {
                val account = t as Account
                AccountsRepository.createAccountLiveData?.postValue(NetworkResource.success(account))
                // The reload runs after posting, and it runs even when createAccountLiveData is
                // null, because only the post is null-guarded.
                AccountsRepository.loadAccounts()
            }
            else -> {
                // Generics are erased, so this cast checks only for LinkedHashMap; entries of
                // another type are not caught here.
                val map = t as LinkedHashMap<String, NetworkResource<Reservation>>
                ReservationsRepository.pastReservationsBehaviorSubject.onNext(NetworkResource.success(map))
            }
        }
    }

    companion object {
        @JvmField
        val INSTANCE = FeaturesRepositoryKLambda31(0)

        @JvmField
        val ACCOUNTS_REPOSITORY =
            FeaturesRepositoryKLambda31(1)

        @JvmField
        val RESERVATIONS_REPOSITORY =
            FeaturesRepositoryKLambda31(2)
    }
}
