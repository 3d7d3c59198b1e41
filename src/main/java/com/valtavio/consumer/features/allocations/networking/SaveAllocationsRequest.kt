/*
 * Saves the signed-in user's allocation list. loadDataFromNetwork PUTs the allocations as the
 * request body to apiUrl/Users/<userGuid>/Allocations and drops the reply. Unlike the other
 * requests, prepare builds its own Params: the base URL comes from Environment, and
 * HttpHeadersPool supplies authenticated headers for PUT with the device GUID. It then reads the
 * user's guid from SessionManager.
 */
package com.valtavio.consumer.features.allocations.networking

import com.valtavio.consumer.features.allocations.models.Allocation
import com.valtavio.consumer.features.authentication.SessionManager
import com.valtavio.consumer.networking.HttpHeadersPool
import com.valtavio.consumer.networking.NetworkRequest
import com.valtavio.consumer.utilities.Environment
import io.reactivex.Single
import io.reactivex.functions.Function
import org.springframework.http.HttpEntity
import org.springframework.http.HttpMethod
import org.springframework.web.util.UriComponentsBuilder

class SaveAllocationsRequest(
    params: NetworkRequest.Params,
    val userGuid: String,
    val allocations: List<Allocation>
) : NetworkRequest<Unit>(params) {

    override fun loadDataFromNetwork() {
        val url = UriComponentsBuilder
            .fromUriString(apiUrl)
            .pathSegment("Users", userGuid, "Allocations")
            .build()
            .toUriString()
        // The list itself is the body, so the RestTemplate's message converters serialize it in
        // the list's order.
        val httpEntity = HttpEntity(allocations, httpHeaders)
        val restTemplate = createRestTemplate()
        val responseEntity = restTemplate.exchange(url, HTTP_METHOD, httpEntity, Unit::class.java)
        responseEntity.body
    }

    companion object {
        val HTTP_METHOD = HttpMethod.PUT

        /**
         * Device GUID to the unsent save of allocations for the signed-in user; throws when no
         * user is loaded.
         */
        fun prepare(allocations: List<Allocation>) = Function<String, Single<SaveAllocationsRequest>> { deviceGuid ->
            val params = NetworkRequest.Params(
                Environment.getInstance().apiUrl,
                HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(HTTP_METHOD, deviceGuid)
            )
            // Both !! throw a NullPointerException from apply before any Single is made when the
            // session has no user value or the user has no data.
            Single.just(SaveAllocationsRequest(params, SessionManager.getInstance().user.value!!.data!!.guid, allocations))
        }
    }
}
