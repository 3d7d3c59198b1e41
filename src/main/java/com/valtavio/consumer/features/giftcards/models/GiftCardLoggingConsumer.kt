/*
 * Logs each received value as an error through Timber. The cast to a nullable Throwable lets null
 * through but throws for any other type. INSTANCE and PARSER are separate objects that behave the
 * same.
 */
package com.valtavio.consumer.features.giftcards.models

import io.reactivex.functions.Consumer
import timber.log.Timber

/**
 * Logs the given throwable, and null is accepted.
 */
internal class GiftCardLoggingConsumer : Consumer<Any?> {
    override fun accept(result: Any?) {
        val error = result as Throwable?
        Timber.e(error)
    }

    companion object {
        @JvmStatic
        val INSTANCE: GiftCardLoggingConsumer = GiftCardLoggingConsumer()

        @JvmStatic
        val PARSER: GiftCardLoggingConsumer = GiftCardLoggingConsumer()
    }
}
