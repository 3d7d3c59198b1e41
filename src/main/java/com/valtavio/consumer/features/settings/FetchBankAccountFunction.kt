package com.valtavio.consumer.features.settings

import com.valtavio.consumer.features.authentication.SessionManager
import com.valtavio.consumer.features.linkedbank.networking.BankAccountRequest
import com.valtavio.consumer.networking.HttpHeadersPool
import com.valtavio.consumer.networking.NetworkRequest
import com.valtavio.consumer.utilities.Environment
import io.reactivex.Single
import io.reactivex.functions.Function

/**
 * Turns the device guid into the bank account request for the signed-in user, returned unsent
 * inside a Single. The session must hold a user, or the !! throws inside the chain.
 */
class FetchBankAccountFunction : Function<String, Single<BankAccountRequest>> {
    override fun apply(deviceGuid: String): Single<BankAccountRequest> {
        val params = NetworkRequest.Params(
            Environment.getInstance().apiUrl,
            HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(BankAccountRequest.HTTP_METHOD, deviceGuid)
        )
        return Single.just(BankAccountRequest(params, SessionManager.getInstance().user.value!!.data!!.guid))
    }
}
