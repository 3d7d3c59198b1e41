/*
 * Turns a device GUID into a network request, chosen by an integer index and wrapped in a Single
 * so it can be chained with flatMap. Each branch builds NetworkRequest.Params from a base URL
 * taken from Environment and headers from HttpHeadersPool keyed by the device GUID. It then passes
 * idString to the request as its identifier. The requests are only built here; loading them from
 * the network is left to the caller.
 */
package com.valtavio.consumer.features.users

import com.valtavio.consumer.features.accounts.networking.AccountRequest
import com.valtavio.consumer.features.accounts.networking.AccountsRequest
import com.valtavio.consumer.features.accounts.networking.DeleteAccountRequest
import com.valtavio.consumer.features.authentication.SessionManager
import com.valtavio.consumer.features.giftcards.networking.GiftCardBalanceRequest
import com.valtavio.consumer.features.giftcards.networking.GiftCardRequest
import com.valtavio.consumer.features.linkedcards.networking.UnlinkCardRequest
import com.valtavio.consumer.features.merchants.networking.MerchantRequest
import com.valtavio.consumer.features.merchants.networking.RegisterUserWithOnlineMerchantRequest
import com.valtavio.consumer.features.search.networking.LocationSuggestionsRequest
import com.valtavio.consumer.features.search.networking.MerchantSuggestionsRequest
import com.valtavio.consumer.features.shared.spicerequests.ValidateEmailRequest
import com.valtavio.consumer.networking.HttpHeadersPool
import com.valtavio.consumer.networking.NetworkRequest
import com.valtavio.consumer.utilities.Environment

import io.reactivex.Single
import io.reactivex.functions.Function

/**
 * Builds the request selected by [instanceIndex] for [idString] from a device GUID.
 */
class RequestFactories(val idString: String?, val instanceIndex: Int) : Function<String, Any> {

    /**
     * idString must be non-null for every index except 7, 9, 10 and the fallback, which pass it
     * through as is.
     */
    override fun apply(deviceGuid: String): Any {
        // Indexes 0 through 10 pick a request type. Any other value, negatives included, falls to
        // the else branch, which builds the same request as index 9.
        when(instanceIndex) {
            0-> {
                // Unlike the other branches, the headers come from the gateway custom authorizer
                // using the logged-in user's guid. This throws a NullPointerException if the
                // session has no user or no user data yet.
                return Single.just(SearchUsersRequest(NetworkRequest.Params(Environment.getInstance().apiGatewayUrl, HttpHeadersPool.getHttpHeadersApiGatewayCustomAuthorizer(SessionManager.getInstance().getUser().value!!.data!!.guid, deviceGuid)), idString!!))
            }
            // Indexes 1 to 6 and 8 all use apiUrl, with headers built for the request's HTTP
            // method and the device GUID.
            1 -> {
                return Single.just(AccountRequest(NetworkRequest.Params(Environment.getInstance().apiUrl, HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(AccountsRequest.HTTP_METHOD, deviceGuid)), idString!!))
            }
            2 -> {
                return Single.just(DeleteAccountRequest(NetworkRequest.Params(Environment.getInstance().apiUrl, HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(DeleteAccountRequest.HTTP_METHOD, deviceGuid)), idString!!))
            }
            3 -> {
                // Needs both the session user's guid and idString. It reads the session user the
                // same way as index 0 and fails the same way when that user is missing.
                return Single.just(GiftCardBalanceRequest(NetworkRequest.Params(Environment.getInstance().apiUrl, HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(GiftCardBalanceRequest.HTTP_METHOD, deviceGuid)), SessionManager.getInstance().getUser().value!!.data!!.guid, idString!!))
            }
            4-> {
                return Single.just(GiftCardRequest(NetworkRequest.Params(Environment.getInstance().apiUrl, HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(GiftCardRequest.HTTP_METHOD, deviceGuid)), idString!!))
            }
            5 -> {
                return Single.just(UnlinkCardRequest(NetworkRequest.Params(Environment.getInstance().apiUrl, HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(UnlinkCardRequest.HTTP_METHOD, deviceGuid)), idString!!))
            }
            6 -> {
                return Single.just(MerchantRequest(NetworkRequest.Params(Environment.getInstance().apiUrl, HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(MerchantRequest.HTTP_METHOD, deviceGuid)), idString!!))
            }
            7 -> {
                // Uses the gateway URL with the standard authenticated headers; idString is passed
                // through as is and may be null.
                return Single.just(MerchantSuggestionsRequest(NetworkRequest.Params(Environment.getInstance().apiGatewayUrl, HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(MerchantSuggestionsRequest.HTTP_METHOD, deviceGuid)), idString))
            }
            8 -> {
                return Single.just(RegisterUserWithOnlineMerchantRequest(NetworkRequest.Params(Environment.getInstance().apiUrl, HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(RegisterUserWithOnlineMerchantRequest.HTTP_METHOD, deviceGuid)), idString!!))
            }
            9 -> {
                // Here and in the fallback, idString is passed on without a check, so a null
                // reaches ValidateEmailRequest.
                return Single.just(ValidateEmailRequest(NetworkRequest.Params(Environment.getInstance().apiUrl, HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(ValidateEmailRequest.HTTP_METHOD, deviceGuid)), idString))
            }
            10 -> {
                // Like index 7: gateway URL with the standard authenticated headers.
                return Single.just(LocationSuggestionsRequest(NetworkRequest.Params(Environment.getInstance().apiGatewayUrl, HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(LocationSuggestionsRequest.HTTP_METHOD, deviceGuid)), idString))
            }
            else -> {
                return Single.just(ValidateEmailRequest(NetworkRequest.Params(Environment.getInstance().apiUrl, HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(ValidateEmailRequest.HTTP_METHOD, deviceGuid)), idString))
            }
        }
    }
}
