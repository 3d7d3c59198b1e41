/*
 * Creates an account with an HTTP POST to apiUrl/Accounts/V2, sending its name and, when positive,
 * its target amount. Only the guid is taken from the reply. It is written into the passed account,
 * and that same object is returned, so the caller's object is changed in place.
 */
package com.valtavio.consumer.features.accounts.networking

import com.valtavio.consumer.features.accounts.models.Account
import com.valtavio.consumer.networking.NetworkRequest
import java.math.BigDecimal
import java.util.LinkedList
import org.springframework.http.HttpEntity
import org.springframework.http.HttpMethod
import org.springframework.web.util.UriComponentsBuilder

class CreateAccountRequest(
        params: Params,
        val account: Account
) : NetworkRequest<Account>(params) {

    override fun loadDataFromNetwork(): Account {

        val requestUrl = UriComponentsBuilder.fromUriString(this.apiUrl).apply {
            pathSegment(PATH_ACCOUNTS, VERSION_2)
        }.build().toUriString()

        val payloadParams= mutableMapOf<String, MutableList<Any>>()
        payloadParams.getOrPut("account_name") { LinkedList() }.add(account.name)
        // A null, zero or negative amount leaves the target_amount key out: 0.00 is not sent, but
        // 5.00 is.
        account.targetAmount?.let { targetAmount ->
            if (targetAmount > BigDecimal.ZERO) {
                payloadParams.getOrPut("target_amount") { LinkedList() }.add(targetAmount)
            }
        }

        // The payload is sent with a single value per key
        val entity = HttpEntity<Any>(payloadParams.mapValues { it.value[0] }, httpHeaders)

        val template = createRestTemplate()
        val response = template.exchange(requestUrl, HTTP_METHOD, entity, Account::class.java)
        // Other fields of the returned Account are dropped, and only the guid is kept.
        account.guid = response.body.guid

        return account
    }

    companion object {

        val HTTP_METHOD = HttpMethod.POST

        private val PATH_ACCOUNTS = "Accounts"
        private val VERSION_2 = "V2"
    }
}
