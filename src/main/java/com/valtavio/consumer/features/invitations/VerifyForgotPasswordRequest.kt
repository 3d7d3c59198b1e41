/*
 * Looks up which user a password-reset GUID belongs to. It sends a GET to ResetPassword with the
 * GUID as the Guid query parameter. From the JSON reply it returns only the UserGUID field.
 * loadDataFromNetwork blocks until the exchange finishes.
 */
package com.valtavio.consumer.features.invitations

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.valtavio.consumer.networking.NetworkRequest
import org.springframework.http.HttpEntity
import org.springframework.http.HttpMethod
import org.springframework.http.ResponseEntity
import org.springframework.web.util.UriComponentsBuilder

class VerifyForgotPasswordRequest(params: NetworkRequest.Params, val forgotPasswordGuid: String) : NetworkRequest<VerifyForgotPasswordRequest.Response>(params) {

    companion object {
        val HTTP_METHOD = HttpMethod.GET
    }

    /**
     * Other fields in the reply are ignored, so additions on the server side do not break parsing.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Response(
        @JsonProperty("UserGUID") val userGuid: String
    )

    override fun loadDataFromNetwork(): Response {

        val url = UriComponentsBuilder.fromUriString(apiUrl)
            .pathSegment("ResetPassword")
            .queryParam("Guid", forgotPasswordGuid)
            .build().toUriString()

        val entity = HttpEntity<Unit>(httpHeaders)
        val restTemplate = createRestTemplate()
        val response: ResponseEntity<Response> = createRestTemplate().exchange(url, HTTP_METHOD, entity, Response::class.java)
        /**
         * Response is non-null, so a reply with no body makes this return throw instead of passing
         * null on.
         */
        return response.body
    }
}
