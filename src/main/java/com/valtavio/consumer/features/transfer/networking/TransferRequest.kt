/*
 * Posts one FundsTransfer to apiUrl/Transfers and returns nothing. It builds the URL, wraps the
 * transfer and the shared httpHeaders in an entity, and sends it with a RestTemplate from
 * createRestTemplate.
 */
package com.valtavio.consumer.features.transfer.networking

import com.valtavio.consumer.features.transfer.models.FundsTransfer
import com.valtavio.consumer.networking.NetworkRequest
import org.springframework.http.HttpEntity
import org.springframework.http.HttpMethod
import org.springframework.web.util.UriComponentsBuilder

class TransferRequest(requestParams: Params, private val fundsTransfer: FundsTransfer) :
    NetworkRequest<Unit>(requestParams) {

    override fun loadDataFromNetwork() {
        val url = UriComponentsBuilder
            .fromUriString(apiUrl)
            .apply {
                this.pathSegment("Transfers")
            }
            .build()
            .toUriString()

        // Unlike the GET requests, this request sends the transfer as its body.
        val requestEntity: HttpEntity<*> = HttpEntity<FundsTransfer>(fundsTransfer, httpHeaders)
        val restTemplate = createRestTemplate()

        // The response body is read as Unit and dropped.
        restTemplate.exchange(url, HTTP_METHOD, requestEntity, Unit::class.java).body
    }

    companion object {
        val HTTP_METHOD = HttpMethod.POST
    }
}
