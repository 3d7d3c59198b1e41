/*
 * Builds a social registration request for the captured user, putting the API base URL from
 * Environment and the authenticated headers for the request's HTTP method and the device guid into
 * NetworkRequest.Params.
 */
package com.valtavio.consumer.utilities.rxjava

import com.valtavio.consumer.features.registration.spicerequests.RegisterUserSocialRequest
import com.valtavio.consumer.features.users.models.User
import com.valtavio.consumer.networking.HttpHeadersPool
import com.valtavio.consumer.networking.NetworkRequest
import com.valtavio.consumer.utilities.Environment
import io.reactivex.Single
import io.reactivex.functions.Function

/**
 * Turns the device guid into the register request for [user], returned unsent inside a Single.
 */
class RetryWithDelayExternalSyntheticLambda0(private val user: User) : Function<String, Single<RegisterUserSocialRequest>> {
    override fun apply(deviceGuid: String): Single<RegisterUserSocialRequest> {
        val params = NetworkRequest.Params(
            Environment.getInstance().apiUrl,
            HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(RegisterUserSocialRequest.HTTP_METHOD, deviceGuid)
        )
        // Single.just holds the request already built, so the headers are made when apply runs,
        // not when the Single is subscribed.
        return Single.just(RegisterUserSocialRequest(params, user))
    }
}
