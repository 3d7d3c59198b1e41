package com.valtavio.consumer.features.transfer.models

import android.util.JsonReader
import java.io.IOException

/**
 * Parses one stack frame object (pc, symbol, file, offset, importance) into a map of its values'
 * text.
 */
class TransfersRepositoryLambda7 {
    @Throws(IOException::class)
    fun parse(reader: JsonReader): Any {
        val frame = LinkedHashMap<String, String>()
        reader.beginObject()
        while (reader.hasNext()) {
            frame[reader.nextName()] = reader.nextString()
        }
        reader.endObject()
        return frame
    }

    companion object {
        @JvmField
        val CRASHLYTICS_REPORT_JSON_TRANSFORM =
            TransfersRepositoryLambda7()
    }
}
