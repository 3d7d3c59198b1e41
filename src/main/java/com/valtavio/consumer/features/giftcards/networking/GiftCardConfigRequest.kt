/*
 * Loads the gift card configuration for one merchant group with a bodiless GET and returns the
 * reply mapped onto GiftCardConfig. The group travels as a query parameter rather than a path
 * segment, and the headers and REST client are inherited.
 */
package com.valtavio.consumer.features.giftcards.networking

import com.valtavio.consumer.features.giftcards.models.GiftCardConfig
import com.valtavio.consumer.networking.NetworkRequest

import org.springframework.http.HttpEntity
import org.springframework.http.HttpMethod
import org.springframework.web.util.UriComponentsBuilder

class GiftCardConfigRequest(
    params: Params,
    internal var merchantGroupGuid: String
) : NetworkRequest<GiftCardConfig>(params) {

    companion object {
        val HTTP_METHOD = HttpMethod.GET
    }

    override fun loadDataFromNetwork(): GiftCardConfig {
        val urlBuilder = UriComponentsBuilder.fromUriString(apiUrl).apply {
            pathSegment("Consumer", "eCards", "Config")
            // With a group of "abc" the URL becomes
            // apiUrl/Consumer/eCards/Config?MerchantGroupGUID=abc.
            queryParam("MerchantGroupGUID", merchantGroupGuid)
        }

        val url = urlBuilder.build().toUriString()
        val entity = HttpEntity<Any?>(null, httpHeaders)

        val response =
            createRestTemplate().exchange(url, HTTP_METHOD, entity, GiftCardConfig::class.java)
        return response.body
    }
}
