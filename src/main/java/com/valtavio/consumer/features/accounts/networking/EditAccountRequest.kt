/*
 * Updates an existing account with an HTTP PUT to apiUrl/Accounts/V2/<guid>, sending its name and
 * a positive target amount in the same shape that CreateAccountRequest uses. Nothing from the
 * reply is used, so the method yields Unit.
 */
package com.valtavio.consumer.features.accounts.networking

import com.valtavio.consumer.features.accounts.models.Account
import com.valtavio.consumer.networking.NetworkRequest
import java.math.BigDecimal
import java.util.LinkedList
import org.springframework.http.HttpEntity
import org.springframework.http.HttpMethod
import org.springframework.web.util.UriComponentsBuilder

class EditAccountRequest(
        params: Params,
        val account: Account
) : NetworkRequest<Unit?>(params) {

    override fun loadDataFromNetwork() {
        val requestUrl = UriComponentsBuilder.fromUriString(this.apiUrl).apply {
            // account.guid names the account to change; CreateAccountRequest writes this value
            // into the account after creation.
            pathSegment(PATH_ACCOUNTS, VERSION_2, account.guid)
        }.build().toUriString()

        val payloadParams= mutableMapOf<String, MutableList<Any>>()
        payloadParams.getOrPut("account_name") { LinkedList() }.add(account.name)
        // A null or non-positive amount leaves the key absent, so zero is never sent as the target
        // amount.
        account.targetAmount?.let { targetAmount ->
            if (targetAmount > BigDecimal.ZERO) {
                payloadParams.getOrPut("target_amount") { LinkedList() }.add(targetAmount)
            }
        }

        // The payload is sent with a single value per key
        val entity = HttpEntity<Any>(payloadParams.mapValues { it.value[0] }, httpHeaders)

        val template = createRestTemplate()
        val response = template.exchange(requestUrl, HTTP_METHOD, entity, Unit::class.java)
        response.body
    }

    companion object {

        val HTTP_METHOD = HttpMethod.PUT
        private val PATH_ACCOUNTS = "Accounts"
        private val VERSION_2 = "V2"
    }
}
