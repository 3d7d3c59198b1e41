/*
 * Maps RxJava items by classId. Ids 0 and 3 pass a list through after checking that it is a List.
 * Id 1 starts an account-creation network load, and id 2 builds a CSRF token request wrapped in a
 * Single. Any other id, 4 in the companion, turns a reservation list into a map. Each companion
 * instance fixes one branch, so one class serves five pipelines.
 */
package com.valtavio.consumer.data.repos

import com.valtavio.consumer.features.accounts.networking.CreateAccountRequest
import com.valtavio.consumer.features.authentication.networking.CsrfTokenRequest
import com.valtavio.consumer.features.reservations.models.Reservation
import com.valtavio.consumer.features.reservations.models.ReservationsRepository
import com.valtavio.consumer.networking.HttpHeadersPool
import com.valtavio.consumer.networking.NetworkRequest
import com.valtavio.consumer.utilities.Environment
import io.reactivex.functions.Function
import io.reactivex.internal.operators.single.SingleJust

/**
 * [classId] selects which of the merged lambda bodies this instance runs.
 */
class FeaturesRepositoryKLambda3(@JvmField val classId: Int) :
    Function<Any, Any> {
    @Suppress("UNCHECKED_CAST")
    @Throws(Exception::class)
    override fun apply(t: Any): Any {
        return when (classId) {
            // The cast returns the same object, so its only effect is a ClassCastException for
            // non-list input.
            0 -> t as List<*>
            1 -> (t as CreateAccountRequest).loadDataFromNetwork()
            2 -> {
                // The incoming string and the environment's API URL together form the request
                // parameters.
                var params = NetworkRequest.Params(
                    Environment.getInstance().getApiUrl(),
                    HttpHeadersPool.getHttpHeadersCsrfAndAntiForgery(t as String)
                )
                // The request object is built here, when the item is mapped, and SingleJust then
                // emits that already-built object to each subscriber.
                SingleJust(CsrfTokenRequest(params))
            }
            3 -> t as List<*>
            else -> ReservationsRepository.run { (t as MutableList<Reservation>).convertListToMap() }
        }
    }

    companion object {
        @JvmField
        val INSTANCE = FeaturesRepositoryKLambda3(0)

        @JvmField
        val ACCOUNTS_REPOSITORY =
            FeaturesRepositoryKLambda3(1)

        @JvmField
        val SESSION_MANAGER =
            FeaturesRepositoryKLambda3(2)

        @JvmField
        val ONLINE_MERCHANTS_REPOSITORY =
            FeaturesRepositoryKLambda3(3)

        @JvmField
        val RESERVATIONS_REPOSITORY =
            FeaturesRepositoryKLambda3(4)
    }
}
