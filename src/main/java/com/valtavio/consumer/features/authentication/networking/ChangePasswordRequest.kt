/*
 * Posts a password change for a forgot-password GUID to the ResetPassword endpoint. The GUID goes
 * into the URL path, and it also goes with the encrypted password into a body keyed by short
 * aliases. Each parameter is first collected as a list and then reduced to its first value, so the
 * body sent with the base class headers is a plain string map.
 */
package com.valtavio.consumer.features.authentication.networking

import com.valtavio.consumer.networking.NetworkRequest
import java.util.LinkedList
import org.springframework.http.HttpEntity
import org.springframework.http.HttpMethod
import org.springframework.web.util.UriComponentsBuilder

class ChangePasswordRequest(params: NetworkRequest.Params, private val body: Body) :
        NetworkRequest<Unit>(params) {

    companion object {
        val HTTP_METHOD = HttpMethod.POST
    }

    override fun loadDataFromNetwork() {
        sendRequest()
    }

    private fun sendRequest() {
        // Example: for GUID abc the target becomes apiUrl/ResetPassword/abc, and pathSegment
        // encodes any characters not allowed in a path segment.
        val uriComponents = UriComponentsBuilder.fromUriString(apiUrl)
                .pathSegment("ResetPassword", body.forgotPasswordGuid)
                .build().toUriString()

        // Request parameters.
        val params = LinkedHashMap<String, MutableList<String>>()
        params.getOrPut(Body.ALIAS_FORGOT_PASSWORD_GUID) { LinkedList() }.add(body.forgotPasswordGuid)
        params.getOrPut(Body.ALIAS_PASSWORD) { LinkedList() }.add(body.encryptedPassword)

        // Only the first value of each parameter is sent.
        val singleValueParams = LinkedHashMap<String, String>(params.size)
        for ((key, values) in params) {
            singleValueParams[key] = values[0]
        }

        val request = HttpEntity(singleValueParams, httpHeaders)
        // The Unit response type means no reply body is read into a value.
        val response = createRestTemplate().exchange(uriComponents, HTTP_METHOD, request, Unit::class.java)
        response.body
    }

    data class Body(val forgotPasswordGuid: String, val encryptedPassword: String) {
        companion object {
            val ALIAS_FORGOT_PASSWORD_GUID = "FPG"
            val ALIAS_PASSWORD = "P"
        }
    }

}
