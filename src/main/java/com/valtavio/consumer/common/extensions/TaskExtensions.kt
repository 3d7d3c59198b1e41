@file:JvmName("TaskExtensionsKt")

package com.valtavio.consumer.common.extensions

import com.google.android.gms.tasks.Task

import io.reactivex.Observable
import io.reactivex.Single

/**
 * The Task's result, or its failure rethrown. A null result throws NullPointerException.
 */
fun <T> Task<T>.asRequired(): T & Any {
    exception?.let { throw it }
    return result!!
}

fun <T> Task<T>.toObservable(): Observable<T> = Observable.create { addOnCompleteListener(ObservableEmitterListener(it)) }

fun <T> Task<T>.toDeferedObservable(): Observable<T> = Observable.defer { toObservable() }

// Nothing waits on the Task until the Single is subscribed
fun <T> Task<T>.toDeferedSingle(): Single<T> = Single.defer { toObservable().singleOrError() }
