/*
 * Runs one of two RxJava mapping steps, chosen by classId. With 0 it turns an installation id into
 * a Single of an authenticated GiftCardsRequest with no merchant group guid, ready for flatMap.
 * With any other value it pulls the transactions out of an AccountTransactionData. Input and
 * output are untyped, so callers must pass the type their branch casts to and cast the result.
 * INSTANCE uses branch 0 and TRANSACTIONS the other.
 */
package com.valtavio.consumer.features.giftcards.models

import com.valtavio.consumer.features.giftcards.networking.GiftCardsRequest
import com.valtavio.consumer.features.wallet.models.AccountTransactionData
import com.valtavio.consumer.networking.HttpHeadersPool
import com.valtavio.consumer.networking.NetworkRequest
import com.valtavio.consumer.utilities.Environment
import io.reactivex.functions.Function
import io.reactivex.internal.operators.single.SingleJust

internal class GiftCardsRequestFunction(private val classId: Int) : Function<Any, Any> {

    @Suppress("UNCHECKED_CAST")
    override fun apply(input: Any): Any {
        when (classId) {
            0 -> {
                val installationId = input as String
                val environment = Environment.getInstance()
                val httpHeaders = HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(
                    GiftCardsRequest.HTTP_METHOD,
                    installationId
                )
                val params = NetworkRequest.Params(environment.apiUrl, httpHeaders)
                val request = GiftCardsRequest(params, null)
                return SingleJust(request)
            }
            else -> {
                val accountTransactionData = input as AccountTransactionData
                return accountTransactionData.transactions
            }
        }
    }

    companion object {
        val INSTANCE = GiftCardsRequestFunction(0)
        val TRANSACTIONS = GiftCardsRequestFunction(1)
    }
}
