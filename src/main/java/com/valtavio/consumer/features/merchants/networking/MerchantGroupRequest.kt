/*
 * Fetches one merchant group by its GUID with a GET request and maps the JSON reply to
 * MerchantGroup. loadDataFromNetwork appends path segments to the inherited apiUrl, sends the
 * inherited httpHeaders with no body, and runs the exchange on a RestTemplate from
 * createRestTemplate. Any exception thrown while building or sending the request propagates to the
 * caller.
 */
package com.valtavio.consumer.features.merchants.networking

import com.valtavio.consumer.features.merchants.models.MerchantGroup
import com.valtavio.consumer.networking.NetworkRequest
import org.springframework.http.HttpEntity
import org.springframework.http.HttpMethod
import org.springframework.web.util.UriComponentsBuilder

class MerchantGroupRequest(
    params: Params,
    private val merchantGroupGuid: String
) : NetworkRequest<MerchantGroup>(params) {
    @Throws(Exception::class)
    override fun loadDataFromNetwork(): MerchantGroup {
        val uriBuilder: UriComponentsBuilder = UriComponentsBuilder.fromUriString(apiUrl)
        uriBuilder.pathSegment("Merchant", "Groups", merchantGroupGuid, "Info")
        val url: String = uriBuilder.build().toUriString()

        val httpEntity = HttpEntity<Any>(null, httpHeaders)
        val restTemplate = createRestTemplate()

        val response =
            restTemplate.exchange(url, HTTP_METHOD, httpEntity, MerchantGroup::class.java)

        return response.body
    }

    companion object {
        val HTTP_METHOD = HttpMethod.GET
    }
}
