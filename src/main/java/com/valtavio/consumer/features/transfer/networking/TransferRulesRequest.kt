/*
 * Loads the transfer rules with a GET on apiUrl/Transfers/Rules and returns them as a
 * TransferRuleList. Like the other request classes, it relies on the NetworkRequest superclass for
 * apiUrl, httpHeaders and createRestTemplate, and it has no request body or parameters of its own.
 */
package com.valtavio.consumer.features.transfer.networking

import com.valtavio.consumer.features.transfer.models.TransferRuleList
import com.valtavio.consumer.networking.NetworkRequest
import org.springframework.http.HttpEntity
import org.springframework.http.HttpMethod
import org.springframework.http.ResponseEntity
import org.springframework.web.util.UriComponentsBuilder

class TransferRulesRequest(requestParams: Params) : NetworkRequest<TransferRuleList>(requestParams) {

    override fun loadDataFromNetwork(): TransferRuleList {
            val url = UriComponentsBuilder
            .fromUriString(apiUrl)
            .apply {
                this.pathSegment("Transfers", "Rules")
            }
            .build()
            .toUriString()

        val requestEntity: HttpEntity<*> = HttpEntity<Unit>(httpHeaders)

        val restTemplate = createRestTemplate()

        // exchange uses the class token to decode the response into a TransferRuleList.
        val response : ResponseEntity<TransferRuleList> = restTemplate.exchange(url, HTTP_METHOD, requestEntity, TransferRuleList::class.java)

        return response.body
    }

    companion object {
        val HTTP_METHOD = HttpMethod.GET
    }
}
