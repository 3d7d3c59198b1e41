/*
 * Turns a log session id into an unsent VerifyBankAccountRequest inside a Single, and builds a
 * fresh RequestFunction on each apply with the same two BigDecimal values.
 */
package com.valtavio.consumer.features.merchants.online

import com.valtavio.consumer.features.linkedbank.networking.VerifyBankAccountRequest

import io.reactivex.Single
import io.reactivex.functions.Function

import java.math.BigDecimal

/**
 * Typed form of RequestFunction(first, second), for BankAccountRepository's Java chain.
 */
class VerifyBankAccountFunction(private val first: BigDecimal, private val second: BigDecimal) :
    Function<String, Single<VerifyBankAccountRequest>> {
    /**
     * The cast only narrows the static type, and since Single's type argument is erased nothing is
     * checked at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    override fun apply(logSessionId: String): Single<VerifyBankAccountRequest> =
        RequestFunction(first, second).apply(logSessionId) as Single<VerifyBankAccountRequest>
}
