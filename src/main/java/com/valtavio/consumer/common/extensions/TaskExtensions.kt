@file:JvmName("TaskExtensionsKt")

package com.valtavio.consumer.common.extensions

import com.google.android.gms.tasks.Task

import io.reactivex.Observable
import io.reactivex.Single

import java.util.concurrent.Executor

/**
 * The Task's result, or its failure rethrown. A null result throws NullPointerException.
 */
fun <T> Task<T>.asRequired(): T & Any {
    exception?.let { throw it }
    return result!!
}

// The listener runs on the thread that completes the Task, or at once on the subscribing thread when
// it is already complete, so work after it stays off the main thread
fun <T> Task<T>.toObservable(): Observable<T> = Observable.create { addOnCompleteListener(Executor { it.run() }, ObservableEmitterListener(it)) }

fun <T> Task<T>.toDeferedObservable(): Observable<T> = Observable.defer { toObservable() }

// Nothing waits on the Task until the Single is subscribed
fun <T> Task<T>.toDeferedSingle(): Single<T> = Single.defer { toObservable().singleOrError() }
