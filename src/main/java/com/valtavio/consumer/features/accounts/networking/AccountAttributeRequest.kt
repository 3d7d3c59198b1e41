/*
 * Fetches one attribute of one account with an HTTP GET and returns the reply body as
 * AccountAttribute. The URL base, the headers and the RestTemplate all come from the inherited
 * apiUrl, httpHeaders and createRestTemplate.
 */
package com.valtavio.consumer.features.accounts.networking

import com.valtavio.consumer.features.accounts.models.AccountAttribute
import com.valtavio.consumer.networking.NetworkRequest
import org.springframework.http.HttpEntity
import org.springframework.http.HttpMethod
import org.springframework.web.util.UriComponentsBuilder

internal class AccountAttributeRequest(
        params: Params,
        val accountGuid: String,
        val accountAttributeId: Int
) : NetworkRequest<AccountAttribute>(params) {

    override fun loadDataFromNetwork(): AccountAttribute {
        val requestUrl = UriComponentsBuilder.fromUriString(this.apiUrl).apply {
            // Segments are appended in this order, so guid abc and id 7 give
            // apiUrl/Accounts/abc/Attributes/7.
            pathSegment(PATH_ACCOUNTS, accountGuid, PATH_ACCOUNT_ATTRIBUTES, accountAttributeId.toString())
        }.build().toUriString()

        // A GET sends no body, so the entity carries only the shared headers.
        val entity = HttpEntity<Any>(null, httpHeaders)

        val template = createRestTemplate()
        val response = template.exchange(requestUrl, HTTP_METHOD, entity, AccountAttribute::class.java)
        return response.body
    }

    companion object {

        val HTTP_METHOD = HttpMethod.GET
        private const val PATH_ACCOUNTS = "Accounts"
        private const val PATH_ACCOUNT_ATTRIBUTES = "Attributes"
    }
}
