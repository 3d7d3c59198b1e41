/*
 * Fetches a list of gift cards with a bodiless GET and returns the reply mapped onto GiftCardList.
 * A merchant group GUID, when present, narrows the request through a query parameter. The headers
 * and the REST client come from NetworkRequest.
 */
package com.valtavio.consumer.features.giftcards.networking

import android.text.TextUtils

import com.valtavio.consumer.features.giftcards.models.GiftCardList
import com.valtavio.consumer.networking.NetworkRequest

import org.springframework.http.HttpEntity
import org.springframework.http.HttpMethod
import org.springframework.web.util.UriComponentsBuilder

class GiftCardsRequest(params: Params, internal var merchantGroupGuid: String?) :
    NetworkRequest<GiftCardList>(params) {

    companion object {
        val HTTP_METHOD = HttpMethod.GET
    }

    override fun loadDataFromNetwork(): GiftCardList {
        val urlBuilder = UriComponentsBuilder.fromUriString(apiUrl).apply {
            pathSegment("Consumer", "ecards")

            // The merchant group filter is only sent when a merchant group is given.
            if (!TextUtils.isEmpty(merchantGroupGuid)) {
                queryParam("MerchantGroupGUID", merchantGroupGuid)
            }
        }

        val url = urlBuilder.build().toUriString()
        val entity = HttpEntity<Any?>(null, httpHeaders)

        val response =
            createRestTemplate().exchange(url, HTTP_METHOD, entity, GiftCardList::class.java)
        return response.body
    }
}
