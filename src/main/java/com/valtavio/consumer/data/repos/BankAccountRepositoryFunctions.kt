package com.valtavio.consumer.data.repos

import com.valtavio.consumer.features.linkedbank.models.BankAccount
import com.valtavio.consumer.features.linkedbank.networking.BankAccountRequest
import com.valtavio.consumer.features.linkedbank.networking.RemoveBankAccountRequest
import com.valtavio.consumer.features.linkedbank.networking.VerifyBankAccountRequest

import io.reactivex.Single
import io.reactivex.functions.Function

import java.util.Optional

// Typed forms of the BANK_ACCOUNT_REPOSITORY lambdas, for BankAccountRepository's Java chains.

/**
 * Device GUID to the unsent RemoveBankAccountRequest.
 */
class RemoveLinkedBankAccountFunction : Function<String, Single<RemoveBankAccountRequest>> {
    @Suppress("UNCHECKED_CAST")
    override fun apply(deviceGuid: String): Single<RemoveBankAccountRequest> =
        FeaturesRepositoryKExternalSyntheticLambda21.BANK_ACCOUNT_REPOSITORY.apply(deviceGuid) as Single<RemoveBankAccountRequest>
}

/**
 * Runs the BankAccountRequest; empty when no bank account is linked.
 */
class ToOptionalFunction : Function<BankAccountRequest, Optional<BankAccount>> {
    @Suppress("UNCHECKED_CAST")
    override fun apply(request: BankAccountRequest): Optional<BankAccount> =
        FeaturesRepositoryKExternalSyntheticLambda14.BANK_ACCOUNT_REPOSITORY.apply(request) as Optional<BankAccount>
}

/**
 * Runs the VerifyBankAccountRequest and returns the server's full response.
 */
class ToVerifyResponseFunction : Function<VerifyBankAccountRequest, VerifyBankAccountRequest.Response> {
    override fun apply(request: VerifyBankAccountRequest): VerifyBankAccountRequest.Response =
        FeaturesRepositoryKExternalSyntheticLambda20.BANK_ACCOUNT_REPOSITORY.apply(request) as VerifyBankAccountRequest.Response
}
