/*
 * Sends a PUT with an empty body to the Merchant Affiliate path for the given merchant GUID, using
 * the shared httpHeaders and a fresh RestTemplate. The reply is read as Unit, so the caller gets
 * no data back. Any exception raised by exchange propagates out of loadDataFromNetwork.
 */
package com.valtavio.consumer.features.merchants.networking

import com.valtavio.consumer.networking.NetworkRequest
import org.springframework.http.HttpEntity
import org.springframework.http.HttpMethod
import org.springframework.web.util.UriComponentsBuilder

class RegisterUserWithOnlineMerchantRequest(
    params: Params,
    private val merchantGuid: String
) : NetworkRequest<Unit>(params) {

    @Throws(Exception::class)
    override fun loadDataFromNetwork(): Unit {
        val uriBuilder: UriComponentsBuilder = UriComponentsBuilder.fromUriString(apiUrl)
        uriBuilder.pathSegment("Merchant", "Affiliate", merchantGuid)
        val url: String = uriBuilder.build().toUriString()

        val httpEntity = HttpEntity<Any>(null, httpHeaders)
        val restTemplate = createRestTemplate()

        val response =
            restTemplate.exchange(url, HTTP_METHOD, httpEntity, Unit::class.java)

        return response.body
    }

    companion object {
        val HTTP_METHOD = HttpMethod.PUT
    }
}
