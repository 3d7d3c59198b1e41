/*
 * Works as an RxJava retryWhen handler: each upstream error becomes either a delay timer, whose
 * emission triggers a resubscription, or, once the retry limit is reached, that same error.
 */
package com.valtavio.consumer.utilities.rxjava

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

open class RetryWithDelay(@JvmField val maxRetries: Int, @JvmField val retryDelayMillis: Int) : Function<Observable<out Throwable>, Observable<*>> {
    /**
     * Counts errors for every subscription that uses this instance.
     */
    @JvmField
    var retryCount: Int = 0

    override fun apply(attempts: Observable<out Throwable>): Observable<*> {
        return attempts.flatMap(Mapper(this))
    }

    private class Mapper(private val delay: RetryWithDelay) : Function<Throwable, ObservableSource<Long>> {
        override fun apply(throwable: Throwable): ObservableSource<Long> {
            // The pre-increment means maxRetries 3 allows only two retries: the counts 1 and 2
            // pass, and the third error goes downstream.
            return if (++delay.retryCount < delay.maxRetries) {
                // When this Observable calls onNext, the original Observable will be retried
                Observable.timer(delay.retryDelayMillis.toLong(), TimeUnit.MILLISECONDS)
            } else Observable.error(throwable)
            // Max retries hit. Just pass the error along.
        }
    }
}
