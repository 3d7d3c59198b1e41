/*
 * Fetches the balance of one gift card for one user with a bodiless GET and returns the JSON reply
 * mapped straight onto GiftCard.BalanceUpdate. The base address, headers and REST client come from
 * the inherited NetworkRequest members.
 */
package com.valtavio.consumer.features.giftcards.networking

import com.valtavio.consumer.features.giftcards.models.GiftCard
import com.valtavio.consumer.networking.NetworkRequest

import org.springframework.http.HttpEntity
import org.springframework.http.HttpMethod
import org.springframework.web.util.UriComponentsBuilder

class GiftCardBalanceRequest(
    params: Params,
    private var userGuid: String,
    private var giftCardGuid: String
) : NetworkRequest<GiftCard.BalanceUpdate>(params) {

    companion object {
        val HTTP_METHOD = HttpMethod.GET
    }

    override fun loadDataFromNetwork(): GiftCard.BalanceUpdate {
        val urlBuilder = UriComponentsBuilder.fromUriString(apiUrl).apply {
            // The order matters here:
            // apiUrl/Consumer/eCards/GetGiftCardBalance/{userGuid}/{giftCardGuid}.
            pathSegment("Consumer", "eCards", "GetGiftCardBalance", userGuid, giftCardGuid)
        }

        val url = urlBuilder.build().toUriString()
        val entity = HttpEntity<Any?>(null, httpHeaders)

        val response =
            createRestTemplate().exchange(url, HTTP_METHOD, entity, GiftCard.BalanceUpdate::class.java)
        return response.body
    }
}
