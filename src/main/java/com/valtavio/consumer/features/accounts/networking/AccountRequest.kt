/*
 * Fetches a single account by its guid with an HTTP GET and maps the reply body to Account, using
 * the inherited apiUrl, httpHeaders and createRestTemplate.
 */
package com.valtavio.consumer.features.accounts.networking

import com.valtavio.consumer.features.accounts.models.Account
import com.valtavio.consumer.networking.NetworkRequest
import org.springframework.http.HttpEntity
import org.springframework.http.HttpMethod
import org.springframework.web.util.UriComponentsBuilder

internal class AccountRequest(
        params: Params,
        val accountGuid: String
) : NetworkRequest<Account>(params) {

    override fun loadDataFromNetwork(): Account {
        val requestUrl = UriComponentsBuilder.fromUriString(this.apiUrl).apply {
            // With guid abc the path becomes apiUrl/Accounts/abc.
            pathSegment(PATH_ACCOUNTS, accountGuid)
        }.build().toUriString()

        val entity = HttpEntity<Any>(null, httpHeaders)

        val template = createRestTemplate()
        val response = template.exchange(requestUrl, HTTP_METHOD, entity, Account::class.java)
        // The body is returned as deserialized, and this method makes no check of the response
        // status.
        return response.body
    }

    companion object {
        val HTTP_METHOD = HttpMethod.GET
        private const val PATH_ACCOUNTS = "Accounts"
    }
}
