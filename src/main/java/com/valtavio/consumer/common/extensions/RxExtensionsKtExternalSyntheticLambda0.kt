package com.valtavio.consumer.common.extensions

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import java.util.concurrent.TimeUnit

/**
 * Retry delay: waits as many seconds as the attempt number, then emits once.
 */
class RxExtensionsKtExternalSyntheticLambda0 : Function<Int, ObservableSource<Long>> {
    override fun apply(attempt: Int): ObservableSource<Long> = Observable.timer(attempt.toLong(), TimeUnit.SECONDS)

    companion object {
        @JvmField
        val INSTANCE_PAYMENT_METHODS_REPOSITORY = RxExtensionsKtExternalSyntheticLambda0()
    }
}
