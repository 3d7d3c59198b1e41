/*
 * Turns allocations on or off with a PUT that carries the shared headers and no body. The wanted
 * state goes in the last path segment, as apiUrl/Accounts/Allocation/true or .../false.
 */
package com.valtavio.consumer.features.allocations.networking

import com.valtavio.consumer.networking.NetworkRequest
import org.springframework.http.HttpEntity
import org.springframework.http.HttpMethod
import org.springframework.web.client.RestTemplate
import org.springframework.web.util.UriComponentsBuilder

class AllocationsEnabledSetRequest(params: NetworkRequest.Params, private val enabled: Boolean) : NetworkRequest<Unit>(params) {

    override fun loadDataFromNetwork() {
        val url = UriComponentsBuilder
            .fromUriString(apiUrl)
            .pathSegment("Accounts", "Allocation", enabled.toString())
            .build()
            .toUriString()
        val httpEntity: HttpEntity<Nothing> = HttpEntity(httpHeaders)

        val restTemplate: RestTemplate = createRestTemplate()
        // The reply body is read and dropped, and the method returns Unit once exchange returns.
        val responseEntity = restTemplate.exchange(url, HTTP_METHOD, httpEntity, Unit.javaClass)
        responseEntity.body
    }

    companion object {
        val HTTP_METHOD = HttpMethod.PUT
    }
}
