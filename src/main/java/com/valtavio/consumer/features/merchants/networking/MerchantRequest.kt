/*
 * Loads a single merchant by GUID from the Consumer merchants endpoint with a GET request and
 * returns the deserialized Merchant. The URL is apiUrl plus the path segments, and the entity
 * carries only the shared httpHeaders. The RestTemplate exchange maps the reply body straight to
 * the result.
 */
package com.valtavio.consumer.features.merchants.networking

import com.valtavio.consumer.features.merchants.models.Merchant
import com.valtavio.consumer.networking.NetworkRequest
import org.springframework.http.HttpEntity
import org.springframework.http.HttpMethod
import org.springframework.web.util.UriComponentsBuilder

class MerchantRequest(
    params: Params,
    private val merchantGuid: String,
) : NetworkRequest<Merchant>(params) {
    @Throws(Exception::class)
    override fun loadDataFromNetwork(): Merchant {
        val uriBuilder: UriComponentsBuilder = UriComponentsBuilder.fromUriString(apiUrl)
        uriBuilder.pathSegment("Consumer", "Merchants", merchantGuid)
        val url: String = uriBuilder.build().toUriString()

        val httpEntity = HttpEntity<Any>(null, httpHeaders)
        val restTemplate = createRestTemplate()

        val response = restTemplate.exchange(url, HTTP_METHOD, httpEntity, Merchant::class.java)

        return response.body
    }

    companion object {
        @JvmStatic
        val HTTP_METHOD = HttpMethod.GET
    }
}
