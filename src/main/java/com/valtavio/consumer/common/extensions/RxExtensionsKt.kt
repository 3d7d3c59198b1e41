/*
 * Holds RxJava helpers for collecting Disposables into a CompositeDisposable and for translating
 * network failures of a Single.
 */
@file:JvmName("RxExtensionsKt")

package com.valtavio.consumer.common.extensions

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.net.SocketTimeoutException
import java.net.UnknownHostException

import com.valtavio.consumer.data.utils.HttpCallFailureException
import com.valtavio.consumer.data.utils.NoNetworkException
import com.valtavio.consumer.data.utils.ServerUnreachableException

import retrofit2.HttpException

/**
 * Returns the receiver, so the call can end a subscribe chain.
 */
fun Disposable.addTo(compositeDisposable: CompositeDisposable): Disposable = this.also { compositeDisposable.add(it) }

// Wraps low-level network failures in the app's own exception types
fun <T> Single<T>.mapNetworkErrors(): Single<T> {
    // A timeout becomes NoNetworkException, an unknown host ServerUnreachableException and an HTTP
    // error HttpCallFailureException, each built from the original error; other errors pass
    // through unchanged.
    return onErrorResumeNext { error ->
        when (error) {
            is SocketTimeoutException -> Single.error(NoNetworkException(error))
            is UnknownHostException -> Single.error(ServerUnreachableException(error))
            is HttpException -> Single.error(HttpCallFailureException(error))
            else -> Single.error(error)
        }
    }
}

/**
 * Enables disposables += subscription; unlike addTo it returns nothing.
 */
operator fun CompositeDisposable.plusAssign(disposable: Disposable) {
    this.add(disposable)
}
