/*
 * Fetches the consumer's allocation list. loadDataFromNetwork sends a GET with the shared headers
 * to apiUrl/Consumer/Allocations, and RestTemplate maps the reply into an AllocationList. The
 * companion's prepare turns a device GUID into a Single of the request before it is sent, through
 * MerchantsRepositoryLambda2.allocationsRequestFunction and an unchecked cast.
 */
package com.valtavio.consumer.features.allocations.networking

import com.valtavio.consumer.features.allocations.models.AllocationList
import com.valtavio.consumer.features.merchants.models.MerchantsRepositoryLambda2
import com.valtavio.consumer.networking.NetworkRequest
import io.reactivex.Single
import io.reactivex.functions.Function
import org.springframework.http.HttpEntity
import org.springframework.http.HttpMethod
import org.springframework.web.util.UriComponentsBuilder

class AllocationsRequest(params: NetworkRequest.Params) : NetworkRequest<AllocationList>(params) {

    override fun loadDataFromNetwork(): AllocationList {
        val url = UriComponentsBuilder
            .fromUriString(apiUrl)
            .pathSegment("Consumer", "Allocations")
            .build()
            .toUriString()
        val httpEntity = HttpEntity<Nothing>(httpHeaders)

        val responseEntity =
            createRestTemplate().exchange(url, HTTP_METHOD, httpEntity, AllocationList::class.java)
        // Throws a NullPointerException when the server returns no body, so a caller never
        // receives a null list.
        return responseEntity.body!!
    }

    companion object {
        val HTTP_METHOD = HttpMethod.GET

        /**
         * Device GUID to the unsent request, with authenticated headers.
         */
        @Suppress("UNCHECKED_CAST")
        fun prepare() = Function<String, Single<AllocationsRequest>> { deviceGuid ->
            MerchantsRepositoryLambda2.allocationsRequestFunction.apply(deviceGuid) as Single<AllocationsRequest>
        }
    }
}
