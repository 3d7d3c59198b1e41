/*
 * Turns a device GUID into a ready-to-run reservations request, wrapped in a Single so RxJava
 * chains can use it in a flatMap step.
 */
package com.valtavio.consumer.features.authentication

import com.valtavio.consumer.features.reservations.networking.ReservationsRequest
import com.valtavio.consumer.networking.HttpHeadersPool
import com.valtavio.consumer.networking.NetworkRequest
import com.valtavio.consumer.utilities.Environment

import io.reactivex.functions.Function
import io.reactivex.internal.operators.single.SingleJust

object ReservationsRequestMapper : Function<Any, Any> {
    override fun apply(o: Any): Any {
        // Input must be a String holding the device GUID, or the cast throws ClassCastException.
        val deviceGuid = o as String
        // The request gets the API URL and authenticated headers for the reservations HTTP method.
        // The two boolean arguments are passed as they stand.
        return SingleJust(ReservationsRequest(
            NetworkRequest.Params(
                Environment.getInstance().apiUrl,
                HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(
                    ReservationsRequest.HTTP_METHOD,
                    deviceGuid
                )
            ),
            true,
            false
        ))
    }
}
