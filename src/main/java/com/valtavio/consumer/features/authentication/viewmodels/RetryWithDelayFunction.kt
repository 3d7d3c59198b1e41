package com.valtavio.consumer.features.authentication.viewmodels

import com.valtavio.consumer.features.authentication.networking.VerifyEmailRequest
import com.valtavio.consumer.networking.HttpHeadersPool
import com.valtavio.consumer.networking.NetworkRequest
import com.valtavio.consumer.utilities.Environment

import io.reactivex.Single
import io.reactivex.functions.Function

/**
 * Builds the verify-email request for the device guid, with the link data the view model holds
 * when the guid arrives.
 */
class RetryWithDelayFunction(private val viewModel: VerifyEmailViewModel) : Function<String, Single<VerifyEmailRequest>> {
    override fun apply(deviceGuid: String): Single<VerifyEmailRequest> {
        val httpHeaders = HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(VerifyEmailRequest.HTTP_METHOD, deviceGuid)
        val params = NetworkRequest.Params(Environment.getInstance().apiUrl, httpHeaders)
        return Single.just(VerifyEmailRequest(params, viewModel.verifyEmailData.value!!))
    }
}
