/*
 * Logs every failed verify-email throwable; only Exceptions also go to the view model's handler
 * and become a posted network status, so other Throwables, such as Errors, leave the screen
 * unchanged.
 */
package com.valtavio.consumer.features.authentication.viewmodels

import com.valtavio.consumer.networking.NetworkingExceptionUtils

import io.reactivex.functions.Consumer

import timber.log.Timber

class VerifyEmailErrorConsumer(private val viewModel: VerifyEmailViewModel) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        Timber.e(throwable)
        if (throwable is Exception) {
            viewModel.handleException(throwable)
            viewModel.networkStatus.postValue(NetworkingExceptionUtils.convertExceptionToNetworkStatus(throwable))
        }
    }
}
