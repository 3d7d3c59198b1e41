package com.valtavio.consumer.features.giftcards.models

import android.util.JsonReader
import com.google.firebase.crashlytics.internal.model.serialization.CrashlyticsReportJsonTransform
import io.reactivex.functions.Consumer
import timber.log.Timber

/**
 * Logs the given throwable, and null is accepted. The parser role delegates JSON parsing to
 * CrashlyticsReportJsonTransform.
 */
internal class GiftCardLoggingConsumer : Consumer<Any?>, CrashlyticsReportJsonTransform.ObjectParser {
    override fun accept(result: Any?) {
        val error = result as Throwable?
        Timber.e(error)
    }

    override fun parse(reader: JsonReader): Any {
        return CrashlyticsReportJsonTransform.`$r8$lambda$xcqRtqatafHDts0kwSCvKzZoURs`(reader)
    }

    /**
     * INSTANCE and PARSER are separate instances with identical behaviour.
     */
    companion object {
        @JvmStatic
        val INSTANCE: GiftCardLoggingConsumer = GiftCardLoggingConsumer()

        @JvmStatic
        val PARSER: GiftCardLoggingConsumer = GiftCardLoggingConsumer()
    }
}
