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
class `FeaturesRepositoryK$$ExternalSyntheticLambda3`(@JvmField val classId: Int) :
    Function<Any, Any> {
    /**
     * parse ignores classId, so every instance parses a thread the same way.
     */
    @Suppress("UNCHECKED_CAST")
    @Throws(Exception::class)
    override fun apply(t: Any): Any {
        // Each cast checks only the outer type. List element types and the reservation list
        // contents are not verified.
        return when (classId) {
            // Ids 0 and 3 return the same list unchanged.
            0 -> t as List<*>
            1 -> (t as CreateAccountRequest).loadDataFromNetwork()
            2 -> {
                // t is the token string used to build the CSRF and anti-forgery headers. The base
                // URL comes from the current Environment.
                var params = NetworkRequest.Params(
                    Environment.getInstance().getApiUrl(),
                    HttpHeadersPool.getHttpHeadersCsrfAndAntiForgery(t as String)
                )
                // The request is only wrapped in a Single that emits it on subscribe. It is not
                // run here.
                SingleJust(CsrfTokenRequest(params))
            }
            3 -> t as List<*>
            else -> ReservationsRepository.run { (t as MutableList<Reservation>).convertListToMap() }
        }
    }

    companion object {
        @JvmField
        val INSTANCE = `FeaturesRepositoryK$$ExternalSyntheticLambda3`(0)

        @JvmField
        val `INSTANCE$com$valtavio$consumer$features$accounts$models$AccountsRepository$$InternalSyntheticLambda$0$5a2aef900d0f468468bba3806a75706bef2861fd78cb2310080fc0eb15770fa7$1` =
            `FeaturesRepositoryK$$ExternalSyntheticLambda3`(1)

        @JvmField
        val `INSTANCE$com$valtavio$consumer$features$authentication$SessionManager$$InternalSyntheticLambda$0$e8d46d4a954044dea9cf718077fd0f9a7a7f844ab25bf8cbd18bb71310fe3258$0` =
            `FeaturesRepositoryK$$ExternalSyntheticLambda3`(2)

        @JvmField
        val `INSTANCE$com$valtavio$consumer$features$merchants$online$MerchantsRepository$$InternalSyntheticLambda$0$09a3b92987ce1f7af523bacf2454d59a9e123d6cc4ff1d5ac6bc2aa2305149b3$2` =
            `FeaturesRepositoryK$$ExternalSyntheticLambda3`(3)

        @JvmField
        val `INSTANCE$com$valtavio$consumer$features$reservations$models$ReservationsRepository$$InternalSyntheticLambda$0$572d4ac04c57125dcc927c00de2c210d243d35662b236aa1ef0e2ace65edd15c$2` =
            `FeaturesRepositoryK$$ExternalSyntheticLambda3`(4)
    }
}
