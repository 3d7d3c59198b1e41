/*
 * Bundles five unrelated steps for RxJava chains into one Function, chosen by the index each
 * companion instance was built with. Depending on the index, it turns a device GUID into an
 * accounts or reservations request, runs a password-verification or invite request, or unwraps a
 * list response. Callers must pass the input type their index expects, or the cast throws
 * ClassCastException.
 */
package com.valtavio.consumer.features.users

import com.valtavio.consumer.features.accounts.networking.AccountsRequest
import com.valtavio.consumer.features.invitations.InviteUserRequest
import com.valtavio.consumer.features.invitations.VerifyForgotPasswordRequest
import com.valtavio.consumer.features.reservations.networking.ReservationsRequest
import com.valtavio.consumer.networking.HttpHeadersPool
import com.valtavio.consumer.networking.NetworkRequest
import com.valtavio.consumer.utilities.Environment

import io.reactivex.Single
import io.reactivex.functions.Function

import retrofit2.Response

/**
 * Maps a device GUID, a request or a response, depending on [instanceIndex].
 */
class RequestHandlers(private val instanceIndex: Int) : Function<Any, Any> {
    /**
     * The shared instances cover indexes 1 to 5. Index 5, and any other value, reaches the else
     * branch.
     */
    companion object {
        val accountsRequest = RequestHandlers(1)
        val changePassword = RequestHandlers(2)
        val inviteUser = RequestHandlers(3)
        val merchantResponse = RequestHandlers(4)
        val reservations = RequestHandlers(5)
    }

    override fun apply(input: Any): Any? {
        when(instanceIndex) {
            1 -> {
                return Single.just(AccountsRequest(NetworkRequest.Params(Environment.getInstance().apiUrl, HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(AccountsRequest.HTTP_METHOD, input as String))))
            }
            2 -> {
                // Returns whatever the request loads, unlike index 3, which discards it.
                return (input as VerifyForgotPasswordRequest).loadDataFromNetwork()
            }
            3-> {
                (input as InviteUserRequest).loadDataFromNetwork()
                return Unit
            }
            4-> {
                val response = input as Response<*>
                // Fails with the error body when the response has no body
                return response.body() as List<*>? ?: response.errorBody()?.let {
                    // Throws Error, a Throwable that is not an Exception, carrying the error
                    // body's text.
                    throw Error(it.string())
                }
            }
            else -> {
                return Single.just(ReservationsRequest(NetworkRequest.Params(Environment.getInstance().apiUrl, HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(ReservationsRequest.HTTP_METHOD, input as String)), false, true))
            }
        }
    }
}
