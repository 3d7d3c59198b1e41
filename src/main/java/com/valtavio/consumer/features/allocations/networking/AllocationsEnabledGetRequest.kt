/*
 * Asks the API whether allocations are turned on. loadDataFromNetwork sends a GET with the shared
 * headers and no body, then returns the allocationEnabled flag from the JSON reply. The
 * companion's prepare turns a device GUID into a Single of the request before it is sent. It does
 * this by delegating to FeaturesRepositoryKLambda10.ALLOCATIONS_ENABLED_REQUEST and casting the
 * result.
 */
package com.valtavio.consumer.features.allocations.networking

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.valtavio.consumer.data.repos.FeaturesRepositoryKLambda10
import com.valtavio.consumer.networking.NetworkRequest
import io.reactivex.Single
import io.reactivex.functions.Function
import org.springframework.http.HttpEntity
import org.springframework.http.HttpMethod
import org.springframework.web.client.RestTemplate
import org.springframework.web.util.UriComponentsBuilder

class AllocationsEnabledGetRequest(params: NetworkRequest.Params) : NetworkRequest<Boolean>(params) {

    override fun loadDataFromNetwork(): Boolean {
        // Adds Accounts, Allocation and Enabled as path segments after apiUrl, so the call goes to
        // apiUrl/Accounts/Allocation/Enabled.
        val url = UriComponentsBuilder
            .fromUriString(apiUrl)
            .pathSegment("Accounts", "Allocation", "Enabled")
            .build()
            .toUriString()
        val httpEntity = HttpEntity<Nothing>(httpHeaders)

        val restTemplate: RestTemplate = createRestTemplate()
        val responseEntity = restTemplate.exchange(url, HTTP_METHOD, httpEntity, Response::class.java)
        // The !! throws a NullPointerException when the reply has no body, so an empty reply is an
        // error and is not read as false.
        val response: Response = responseEntity.body!!
        return response.allocationEnabled
    }

    /**
     * Unknown JSON fields are ignored, and a reply without allocationEnabled leaves the default of
     * false.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    internal class Response {
        @JsonProperty("allocationEnabled")
        var allocationEnabled: Boolean = false
    }

    companion object {
        val HTTP_METHOD = HttpMethod.GET

        /**
         * Device GUID to the unsent request, with authenticated headers.
         */
        @Suppress("UNCHECKED_CAST")
        fun prepare() = Function<String, Single<AllocationsEnabledGetRequest>> { deviceGuid ->
            FeaturesRepositoryKLambda10.ALLOCATIONS_ENABLED_REQUEST.apply(deviceGuid) as Single<AllocationsEnabledGetRequest>
        }
    }
}
