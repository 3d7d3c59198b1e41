/*
 * Fetches a single gift card by GUID with a bodiless GET to apiUrl/Consumer/eCards/{giftCardGuid}
 * and returns the JSON reply mapped onto GiftCard, using the headers and REST client inherited
 * from NetworkRequest.
 */
package com.valtavio.consumer.features.giftcards.networking

import com.valtavio.consumer.features.giftcards.models.GiftCard
import com.valtavio.consumer.networking.NetworkRequest

import org.springframework.http.HttpEntity
import org.springframework.http.HttpMethod
import org.springframework.web.util.UriComponentsBuilder

class GiftCardRequest(params: Params, private var giftCardGuid: String) :
    NetworkRequest<GiftCard>(params) {

    companion object {
        val HTTP_METHOD = HttpMethod.GET
    }

    override fun loadDataFromNetwork(): GiftCard {
        val urlBuilder = UriComponentsBuilder.fromUriString(apiUrl).apply {
            pathSegment("Consumer", "eCards", giftCardGuid)
        }

        val url = urlBuilder.build().toUriString()
        // The entity carries no body, only the inherited headers.
        val entity = HttpEntity<Any?>(null, httpHeaders)

        val response = createRestTemplate().exchange(url, HTTP_METHOD, entity, GiftCard::class.java)
        return response.body
    }
}
