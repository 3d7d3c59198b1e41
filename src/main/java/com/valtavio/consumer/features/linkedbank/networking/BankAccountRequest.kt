/*
 * Fetches the bank account linked to a user with a GET to BankAccounts, passing the user GUID as
 * userid. The JSON body is mapped to BankAccount. A reply without a body becomes an empty
 * Optional, so callers never receive a null account.
 */
package com.valtavio.consumer.features.linkedbank.networking

import com.valtavio.consumer.features.linkedbank.models.BankAccount
import com.valtavio.consumer.networking.NetworkRequest
import org.springframework.http.HttpEntity
import org.springframework.http.HttpMethod
import org.springframework.http.ResponseEntity
import org.springframework.web.util.UriComponentsBuilder
import java.util.Optional

class BankAccountRequest(params: NetworkRequest.Params, val userGuid: String)
    : NetworkRequest<Optional<BankAccount>>(params) {

    companion object {
        /**
         * Lets Java callers read HTTP_METHOD as a static member of BankAccountRequest.
         */
        @JvmStatic
        val HTTP_METHOD = HttpMethod.GET
    }

    override fun loadDataFromNetwork(): Optional<BankAccount> {

        val restTemplate = createRestTemplate()
        val url = UriComponentsBuilder.fromUriString(apiUrl)
            .pathSegment("BankAccounts")
            .queryParam("userid", userGuid)
            .build().toUriString()

        val entity = HttpEntity<Any>(httpHeaders)

        val response: ResponseEntity<BankAccount> = restTemplate.exchange(url, HTTP_METHOD, entity, BankAccount::class.java)
        // For example, a successful reply with no content leaves body null and returns
        // Optional.empty(), while any parsed account is wrapped with Optional.of.
        return if (response.body == null) Optional.empty() else Optional.of(response.body)
    }
}
