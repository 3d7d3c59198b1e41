package com.valtavio.consumer.features.transfer.models

import android.util.JsonReader
import java.io.IOException

/**
 * Parses one stack frame object (pc, symbol, file, offset, importance) into a map of its values'
 * text.
 */
class `TransfersRepository$$ExternalSyntheticLambda7` {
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
        val `INSTANCE$com$google$firebase$crashlytics$internal$model$serialization$CrashlyticsReportJsonTransform$$InternalSyntheticLambda$6$504b97b244096ef643ae22d2ec38a20926a65b570127ac55d2c9d9de0cfb9060$0` =
            `TransfersRepository$$ExternalSyntheticLambda7`()
    }
}
