/*
 * Posts SUCCESS to the view model's network status once the verify-email call succeeds, and
 * ignores the emitted value.
 */
package com.valtavio.consumer.features.authentication.viewmodels

import com.valtavio.consumer.networking.NetworkStatus

import io.reactivex.functions.Consumer

class VerifyEmailSuccessConsumer(private val viewModel: VerifyEmailViewModel) : Consumer<Any> {
    override fun accept(value: Any) {
        viewModel.networkStatus.postValue(NetworkStatus.SUCCESS)
    }
}
