/*
 * Turns a log session id into a prepared network request wrapped in a Single, for use as an RxJava
 * mapping function. Each constructor fixes which request is built: the two-amount one yields a
 * VerifyBankAccountRequest, and the fragment-and-user one yields a CipUserRequest. Both branches
 * fetch authenticated headers for their request's HTTP method using the session id and the API URL
 * from Environment. Nothing is sent here.
 */
package com.valtavio.consumer.features.merchants.online

import com.valtavio.consumer.features.linkedbank.networking.VerifyBankAccountRequest
import com.valtavio.consumer.features.registration.FinancialRegistrationFragment
import com.valtavio.consumer.features.registration.spicerequests.CipUserRequest
import com.valtavio.consumer.features.registration.spicerequests.RegisterUserFinancialRequest
import com.valtavio.consumer.features.shared.spicerequests.BaseLoggedInRequest
import com.valtavio.consumer.features.users.models.User
import com.valtavio.consumer.networking.HttpHeadersPool
import com.valtavio.consumer.networking.NetworkRequest
import com.valtavio.consumer.utilities.Environment

import io.reactivex.Single
import io.reactivex.functions.Function

import java.math.BigDecimal

internal class RequestFunction : Function<String, Single<*>> {
    /**
     * Picks the branch taken in apply: 1 for bank account verification, 2 for the user request.
     */
    private var classId: Int = 0
    private var fragment: FinancialRegistrationFragment? = null
    private var user: User? = null
    private var first: BigDecimal? = null
    private var second: BigDecimal? = null

    /**
     * Builds a CipUserRequest for the given user.
     */
    constructor(fragment: FinancialRegistrationFragment, user: User) {
        this.classId = 2
        this.fragment = fragment
        this.user = user
    }

    /**
     * Builds a VerifyBankAccountRequest for the two amounts.
     */
    constructor(first: BigDecimal, second: BigDecimal) {
        this.classId = 1
        this.first = first
        this.second = second
    }

    @Throws(Exception::class)
    override fun apply(logSessionId: String): Single<*> {
        when (classId) {
            1 -> {
                val headers = HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(VerifyBankAccountRequest.HTTP_METHOD, logSessionId)
                val params = NetworkRequest.Params(Environment.getInstance().apiUrl, headers)
                // first and second are set only by the two-amount constructor, which is also the
                // only one that sets classId to 1.
                val verifyBankAccountRequest = VerifyBankAccountRequest(params, this.first!!, this.second!!)

                return Single.just<VerifyBankAccountRequest>(verifyBankAccountRequest)
            }
            else -> {
                val headers = HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(RegisterUserFinancialRequest.HTTP_METHOD, logSessionId)
                // The params carry the fragment's currentUser, while the request body is built
                // from the user passed to the constructor.
                val params = BaseLoggedInRequest.Params(Environment.getInstance().apiUrl, headers, fragment!!.currentUser)
                val cipUserRequest = CipUserRequest(params, this.user!!)

                return Single.just<CipUserRequest>(cipUserRequest)
            }
        }
    }
}
