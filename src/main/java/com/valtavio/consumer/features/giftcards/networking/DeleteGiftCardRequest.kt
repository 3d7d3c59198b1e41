/*
 * Deletes one gift card on the server by sending a bodiless POST to a status update path built
 * from the card's GUID, and returns the success flag from the reply. The inherited apiUrl,
 * httpHeaders and createRestTemplate supply the base address, the headers and the client.
 */
package com.valtavio.consumer.features.giftcards.networking

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.valtavio.consumer.networking.NetworkRequest

import org.springframework.http.HttpEntity
import org.springframework.http.HttpMethod
import org.springframework.web.util.UriComponentsBuilder

class DeleteGiftCardRequest(params: Params, val giftCardGuid: String) :
    NetworkRequest<Boolean>(params) {

    companion object {
        val HTTP_METHOD = HttpMethod.POST
    }

    /**
     * Sets the gift card's status to 11 through the status update endpoint.
     *
     * @return `true` if the server deleted the gift card
     */
    override fun loadDataFromNetwork(): Boolean {
        val urlBuilder = UriComponentsBuilder.fromUriString(apiUrl).apply {
            // Segments are appended in order, giving
            // apiUrl/Consumer/eCards/{giftCardGuid}/11/UpdGiftCardStatus.
            pathSegment("Consumer", "eCards", giftCardGuid, "11", "UpdGiftCardStatus")
        }
        val url = urlBuilder.build().toUriString()
        val entity = HttpEntity<Any?>(null, httpHeaders)

        val response = createRestTemplate().exchange(url, HTTP_METHOD, entity, Response::class.java)

        return response.body.success
    }

    /**
     * Unknown fields are skipped, and if Success is missing from the reply the flag stays false.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class Response {
        @JsonProperty(value = "Success")
        var success: Boolean = false
    }
}
