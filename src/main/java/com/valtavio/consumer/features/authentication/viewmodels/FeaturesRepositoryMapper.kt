package com.valtavio.consumer.features.authentication.viewmodels

import com.valtavio.consumer.features.authentication.networking.VerifyEmailRequest

import io.reactivex.functions.Function

/**
 * Runs the verify-email request; the reply body is not used, so only success or a throw matters.
 */
object FeaturesRepositoryMapper : Function<VerifyEmailRequest, Any> {
    override fun apply(request: VerifyEmailRequest): Any {
        request.loadDataFromNetwork()
        return Unit
    }
}
