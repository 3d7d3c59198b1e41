/*
 * Fetches the list of accounts with an HTTP GET to the V2 accounts path and returns the body as
 * AccountList. The URL base, the headers and the RestTemplate come from the NetworkRequest base
 * class.
 */
package com.valtavio.consumer.features.accounts.networking

import com.valtavio.consumer.features.accounts.models.AccountList
import com.valtavio.consumer.networking.NetworkRequest
import org.springframework.http.HttpEntity
import org.springframework.http.HttpMethod
import org.springframework.web.util.UriComponentsBuilder

internal class AccountsRequest (
        params: Params
) : NetworkRequest<AccountList>(params) {

    override fun loadDataFromNetwork(): AccountList {
        val requestUrl = UriComponentsBuilder.fromUriString(this.apiUrl).apply {
            // This yields apiUrl/Accounts/V2, the same path that CreateAccountRequest posts to.
            pathSegment(PATH_ACCOUNTS, VERSION_2)
        }.build().toUriString()

        // No body is sent, so the entity carries only the shared headers.
        val entity = HttpEntity<Any>(null, httpHeaders)

        val template = createRestTemplate()
        val response = template.exchange(requestUrl, HTTP_METHOD, entity, AccountList::class.java)
        return response.body
    }

    companion object {
        val HTTP_METHOD = HttpMethod.GET
        private const val PATH_ACCOUNTS = "Accounts"
        private const val VERSION_2 = "V2"
    }
}
