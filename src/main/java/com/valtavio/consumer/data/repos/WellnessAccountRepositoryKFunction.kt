/*
 * Factories that each return an RxJava Function from a device GUID to a Single, for use in a
 * flatMap after the installation id lookup. Some wrap an API call directly. Others build a request
 * object with authenticated headers and the API URL, wrap it in Single.just and leave sending it
 * to the caller. Every value these functions read, such as tokens, the current user and LiveData,
 * is read when the function is applied, not when it is created.
 */
package com.valtavio.consumer.data.repos

import com.valtavio.consumer.data.network.WellnessAccountApi
import com.valtavio.consumer.data.utils.HttpHeaderHelper
import com.valtavio.consumer.features.authentication.networking.ChangePasswordRequest
import com.valtavio.consumer.features.authentication.viewmodels.ChangePasswordViewModel
import com.valtavio.consumer.features.linkedbank.LinkBankAccountFragment
import com.valtavio.consumer.features.linkedbank.models.BankAccount
import com.valtavio.consumer.features.linkedbank.spicerequests.LinkBankAccountRequest
import com.valtavio.consumer.features.merchants.online.MerchantsRepository
import com.valtavio.consumer.features.registration.FinancialRegistrationFragment
import com.valtavio.consumer.features.registration.spicerequests.RegisterUserFinancialRequest
import com.valtavio.consumer.features.shared.spicerequests.BaseLoggedInRequest
import com.valtavio.consumer.features.users.models.User
import com.valtavio.consumer.networking.HttpHeadersPool
import com.valtavio.consumer.networking.NetworkRequest
import com.valtavio.consumer.utilities.Environment
import com.valtavio.consumer.utilities.RsaEncryptor
import io.reactivex.Single
import io.reactivex.functions.Function

/**
 * Builds bearer-authorized headers from the GUID and the token captured at creation, and returns
 * the API's Single.
 */
fun WellnessAccountRepositoryKFunction(api: WellnessAccountApi, token: String) =
    Function { deviceGuid: String ->
        api.getWellnessAccount(
            HttpHeaderHelper.getHeaders(deviceGuid, token)
        )
    }

/**
 * Builds a password-change request from the GUID held in the view model and the new password,
 * encrypted with RSA.
 */
fun ChangePasswordViewModelFunction(viewModel: ChangePasswordViewModel, password: String) =
    Function { deviceGuid: String ->
        val httpHeaders =
            HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(ChangePasswordRequest.HTTP_METHOD, deviceGuid)
        val params: NetworkRequest.Params = NetworkRequest.Params(Environment.getInstance().apiUrl, httpHeaders)
        // Any null along this chain throws inside the mapper, which RxJava delivers as an error to
        // the Single's subscriber.
        val guid = viewModel.forgotPasswordGuidLiveData!!.value!!.data!!
        // The password is encrypted with the embedded PEM public key before it is placed in the
        // request body.
        val encryptedPassword = RsaEncryptor.encryptStringWithPublicKey(
            password,
            "-----BEGIN PUBLIC KEY-----MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuoIAjFHBF2J4fQf3Kef3EVnKSRZ+NN83hdU3ZsfnqwaEuVFe8mEaYD0EK9KHsjZi9UHx8mJwIWfyQGJuMGi5wAbfHKAhylo0AOQGJ00OPP+rz3Am83Pjx98hpLcH/j9NPHXIQFxqzBoivh66gRZKlg3L/0LVqYbVOAvOYFJDoKQMFUygjZLx7lNmerYX87Af8JrYmPXdBso8oWheezGitXdd2MjqkRlLvC8LisFqFEIhDg5hE46vUJanBunBmZ/G0oGB29bwUOdMabofxZJQVhJSaqlmCtO6hm3b2MRoEjn7c4ySvwdIDqR3jXniZWyeOG/RB5gwphyTkLjgdgKqBwIDAQAB-----END PUBLIC KEY-----"
        )
        val body: ChangePasswordRequest.Body = ChangePasswordRequest.Body(guid, encryptedPassword)
        // Only the request object is emitted; nothing is sent over the network here.
        Single.just(ChangePasswordRequest(params, body))
    }

/**
 * The fragment's current user is read when the GUID arrives, so it reflects the user at that
 * moment.
 */
fun LinkBankAccountFragmentFunction(
    fragment: LinkBankAccountFragment,
    account: BankAccount
) = Function { deviceGuid: String ->
    Single.just(
        LinkBankAccountRequest(
            BaseLoggedInRequest.Params(
                Environment.getInstance().apiUrl,
                HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(
                    LinkBankAccountRequest.HTTP_METHOD, deviceGuid
                ),
                fragment.currentUser
            ),
            account
        )
    )
}

/**
 * Same shape as the bank-link factory, but it carries the user being registered instead of a bank
 * account.
 */
fun FinancialRegistrationFragmentFunction(
    fragment: FinancialRegistrationFragment,
    registerUser: User
) = Function { deviceGuid: String ->
    Single.just(
        RegisterUserFinancialRequest(
            BaseLoggedInRequest.Params(
                Environment.getInstance().apiUrl,
                HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(
                    RegisterUserFinancialRequest.HTTP_METHOD, deviceGuid
                ),
                fragment.currentUser
            ),
            registerUser
        )
    )
}

/**
 * The repository's token is read at apply time, and the GUID is passed by the parameter name
 * mgGuid.
 */
fun MerchantsRepositoryFunction(
    repository: MerchantsRepository,
    mgguid: String
) = Function { deviceGuid: String ->
    // All other filters keep their default values
    repository.merchantsApi.getOnlineMerchants(
        HttpHeaderHelper.getHeaders(deviceGuid, repository.token),
        mgGuid = mgguid
    )
}
