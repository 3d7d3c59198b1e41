/*
 * Runs one of two RxJava mapping steps, chosen by classId. With 0 it turns an installation id into
 * an authenticated place-order request for order, wrapped in a Single for flatMap. With any other
 * value it loads the order's status on the calling thread and returns the response with order
 * attached. The status branch throws until the server reports a gift card guid, so a retrying
 * caller can poll. An HTTP internal server error instead becomes a normal response marked
 * knownFailure. Input and output are untyped, so each caller must pass and cast the type its
 * branch expects.
 */
package com.valtavio.consumer.features.giftcards.models

import android.text.TextUtils
import com.valtavio.consumer.features.giftcards.networking.GetGiftCardOrderStatusRequest
import com.valtavio.consumer.features.giftcards.networking.PlaceGiftCardOrderRequest
import com.valtavio.consumer.networking.HttpHeadersPool
import com.valtavio.consumer.networking.NetworkRequest
import com.valtavio.consumer.utilities.Environment
import com.valtavio.consumer.utilities.spring.SpringExceptionUtils
import io.reactivex.functions.Function
import io.reactivex.internal.operators.single.SingleJust
import org.springframework.web.client.HttpStatusCodeException

internal class GiftCardOrderFunction(private val order: GiftCardPurchaseOrder, private val classId: Int) :
    Function<Any, Any> {

    @Suppress("UNCHECKED_CAST")
    override fun apply(input: Any): Any {
        when (classId) {
            0 -> {
                val installationId = input as String
                val environment = Environment.getInstance()
                val httpHeaders = HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(
                    PlaceGiftCardOrderRequest.HTTP_METHOD, installationId
                )
                val params = NetworkRequest.Params(
                    environment.apiUrl,
                    httpHeaders
                )
                val request = PlaceGiftCardOrderRequest(params, order)
                return SingleJust(request)
            }
            else -> {
                val getGiftCardOrderStatusRequest = input as GetGiftCardOrderStatusRequest

                // Created up front so the catch block has an object to mark when the load itself
                // throws.
                var response = GiftCardPurchaseResponse()
                try {
                    response = getGiftCardOrderStatusRequest.loadDataFromNetwork()
                    response.giftCardPurchaseOrder = order
                    if (TextUtils.isEmpty(response.giftCardGuid)) {
                        // This is not an HttpStatusCodeException, so the catch below rethrows it.
                        throw Exception("gift card status unknown")
                    } else {
                        return response
                    }
                } catch (e: Exception) {
                    // Only an internal server error becomes a normal result with knownFailure
                    // set; every other exception propagates to the subscriber.
                    if (e is HttpStatusCodeException && SpringExceptionUtils.exceptionDueToInternalServerError(e)) {
                        response.knownFailure = true
                        // Set again because a failed load leaves the default response without the
                        // order.
                        response.giftCardPurchaseOrder = order
                    } else {
                        throw e
                    }
                }

                return response
            }
        }
    }
}
