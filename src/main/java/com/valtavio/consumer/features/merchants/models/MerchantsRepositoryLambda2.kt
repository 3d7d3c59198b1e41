/*
 * Function objects told apart by an integer id and used in Rx chains with untyped input. One takes
 * a device guid string and wraps a new authenticated allocations request in a Single. The other
 * casts its input to a CipUserRequest, sends it and returns what it loaded.
 */
package com.valtavio.consumer.features.merchants.models

import com.valtavio.consumer.features.allocations.networking.AllocationsRequest
import com.valtavio.consumer.features.registration.spicerequests.CipUserRequest
import com.valtavio.consumer.networking.HttpHeadersPool
import com.valtavio.consumer.networking.NetworkRequest
import com.valtavio.consumer.utilities.Environment
import io.reactivex.functions.Function
import io.reactivex.internal.operators.single.SingleJust

internal class MerchantsRepositoryLambda2(private val id: Int) : Function<Any, Any> {
    companion object {
        val cipUserRequestFunction = MerchantsRepositoryLambda2(2)
        val allocationsRequestFunction = MerchantsRepositoryLambda2(1)
    }

    override fun apply(input: Any): Any {
        // 1 builds an allocations request for the device guid, otherwise the CIP user request is run
        when (id) {
            // The input string is used as the session id for the authenticated headers, and the
            // request is built but not sent here.
            1 -> return SingleJust(AllocationsRequest(NetworkRequest.Params(Environment.getInstance().apiUrl, HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(AllocationsRequest.HTTP_METHOD, input as String))))
            else -> return (input as CipUserRequest).loadDataFromNetwork()
        }
    }
}
