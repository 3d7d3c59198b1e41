/*
 * Sends a bodiless HTTP PUT for one account to its UpdAccounts path and returns the Success flag
 * parsed from the JSON reply.
 */
package com.valtavio.consumer.features.accounts.networking

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.valtavio.consumer.networking.NetworkRequest
import org.springframework.http.HttpEntity
import org.springframework.http.HttpMethod
import org.springframework.web.util.UriComponentsBuilder

class DeleteAccountRequest(
        params: Params,
        val accountGuid: String
) : NetworkRequest<Boolean>(params) {

    override fun loadDataFromNetwork(): Boolean {
        val requestUrl = UriComponentsBuilder.fromUriString(this.apiUrl).apply {
            // With guid abc the path becomes apiUrl/Accounts/abc/0/UpdAccounts.
            pathSegment(PATH_ACCOUNTS, accountGuid, "0", "UpdAccounts")
        }.build().toUriString()

        val entity = HttpEntity<Any>(null, httpHeaders)

        val template = createRestTemplate()
        val response = template.exchange(requestUrl, HTTP_METHOD, entity, Response::class.java)
        return response.body.success
    }

    companion object {
        val HTTP_METHOD = HttpMethod.PUT
        private const val PATH_ACCOUNTS = "Accounts"
    }

    /**
     * Other fields in the reply are ignored, and success keeps its default of false when the
     * Success key is absent, so such a reply reads as failure.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class Response(){
        @JsonProperty("Success")
        var success = false
    }
}
