/*
 * Confirms an email address with a GET to EmailVerification that carries the GUID and verification
 * code as query parameters. The entity holds only the base class headers and no body, and the
 * reply is not read into a value.
 */
package com.valtavio.consumer.features.authentication.networking

import com.valtavio.consumer.features.authentication.models.VerifyEmailData
import com.valtavio.consumer.networking.NetworkRequest
import org.springframework.http.HttpEntity
import org.springframework.http.HttpMethod
import org.springframework.web.util.UriComponentsBuilder

class VerifyEmailRequest(params: NetworkRequest.Params, private val verifyEmailData: VerifyEmailData) :
    NetworkRequest<Unit>(params) {

    companion object {
        val HTTP_METHOD = HttpMethod.GET
    }

    override fun loadDataFromNetwork() {
        sendRequest()
    }

    private fun sendRequest() {
        // Example: GUID g and code 123 give
        // apiUrl/EmailVerification?EmailGUID=g&VerificationCode=123, and empty defaults still add
        // both parameters with empty values.
        val uriComponents = UriComponentsBuilder.fromUriString(apiUrl)
                .pathSegment("EmailVerification")
                .queryParam("EmailGUID", verifyEmailData.emailGuid)
                .queryParam("VerificationCode", verifyEmailData.verificationCode)
                .build().toUriString()

        val request = HttpEntity<Any>(null, httpHeaders)
        val response = createRestTemplate().exchange(uriComponents, HTTP_METHOD, request, Unit::class.java)
        response.body
    }

}
