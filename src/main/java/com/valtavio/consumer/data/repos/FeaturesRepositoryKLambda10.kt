/*
 * Puts five stateless conversions behind one Function and selects one by the classId fixed in each
 * companion instance. INSTANCE negates a Boolean, and ALLOCATIONS_ENABLED_REQUEST turns a device
 * guid into an authenticated allocations request wrapped in a Single. MERCHANTS_LIST_TO_MAP
 * converts a merchant list into a map, and the last two run a given request's network load
 * synchronously.
 */
package com.valtavio.consumer.data.repos

import com.valtavio.consumer.features.allocations.networking.AllocationsEnabledGetRequest
import com.valtavio.consumer.features.merchants.models.Merchant
import com.valtavio.consumer.features.merchants.models.MerchantsRepository
import com.valtavio.consumer.features.registration.spicerequests.CheckPartnerOptInRequest
import com.valtavio.consumer.features.transfer.networking.TransferRulesRequest
import com.valtavio.consumer.networking.HttpHeadersPool
import com.valtavio.consumer.networking.NetworkRequest
import com.valtavio.consumer.utilities.Environment

import io.reactivex.functions.Function
import io.reactivex.internal.operators.single.SingleJust

import java.util.ArrayList

/**
 * Any classId outside 0 to 3 falls through to the transfer rules branch, so the value must then be
 * a TransferRulesRequest.
 */
class FeaturesRepositoryKLambda10(@JvmField val classId: Int) : Function<Any, Any> {

    @Throws(Exception::class)
    override fun apply(value: Any): Any = when (classId) {
        // Example: true becomes false. Any value that is not a Boolean fails the cast with a
        // ClassCastException.
        0 -> !(value as Boolean)
        1 -> {
            val deviceGuid = value as String
            val params = NetworkRequest.Params(
                Environment.getInstance().apiUrl,
                HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(
                    AllocationsEnabledGetRequest.HTTP_METHOD,
                    deviceGuid
                )
            )
            val request = AllocationsEnabledGetRequest(params)
            // The request object is emitted, not loaded; loading is left to whoever receives it.
            SingleJust(request)
        }
        2 -> {
            @Suppress("UNCHECKED_CAST")
            val list = value as ArrayList<Merchant>
            // The incoming value must be an ArrayList of Merchant, or the cast fails.
            MerchantsRepository.convertListToMap(list)
        }
        // Blocks the calling thread until the network load returns; any exception it throws
        // propagates out of apply.
        3 -> (value as CheckPartnerOptInRequest).loadDataFromNetwork()
        else -> (value as TransferRulesRequest).loadDataFromNetwork()
    }

    companion object {
        @JvmField
        val INSTANCE = FeaturesRepositoryKLambda10(0)

        @JvmField
        val ALLOCATIONS_ENABLED_REQUEST = FeaturesRepositoryKLambda10(1)

        @JvmField
        val MERCHANTS_LIST_TO_MAP = FeaturesRepositoryKLambda10(2)

        @JvmField
        val CHECK_PARTNER_OPT_IN = FeaturesRepositoryKLambda10(3)

        @JvmField
        val TRANSFER_RULES = FeaturesRepositoryKLambda10(4)
    }
}
