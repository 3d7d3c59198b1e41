/*
 * Fetches the wellness account with a single GET on the Wellness/Account path below the API base
 * URL. It sends the inherited headers and no body, and maps the response to WellnessAccount.
 */
package com.valtavio.consumer.features.wellness.networking

import com.valtavio.consumer.features.wellness.models.WellnessAccount
import com.valtavio.consumer.networking.NetworkRequest
import org.springframework.http.HttpEntity
import org.springframework.http.HttpMethod
import org.springframework.web.util.UriComponentsBuilder

class WellnessAccountRequest(params: Params) : NetworkRequest<WellnessAccount>(params) {

    companion object {
        val HTTP_METHOD = HttpMethod.GET
    }

    override fun loadDataFromNetwork(): WellnessAccount {
        val fullPath = with(UriComponentsBuilder.fromUriString(apiUrl)) {
            pathSegment("Wellness","Account")
            build().toUriString()
        }
        val req = HttpEntity<Any>(null, httpHeaders)
        val restTemplate = NetworkRequest.createRestTemplate()

        // The body is asserted non-null, so a response without a body throws NullPointerException
        // instead of returning.
        return restTemplate.exchange(fullPath, HTTP_METHOD, req, WellnessAccount::class.java).body!!
    }
}
