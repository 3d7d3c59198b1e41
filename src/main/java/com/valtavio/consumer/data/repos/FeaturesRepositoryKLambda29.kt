/*
 * Combines a Features.Feature predicate, a Throwable consumer and a JSON object parser, with
 * classId choosing the consumer branch. test passes features whose id equals the CONFIG_DELETE
 * value. accept logs errors and, for classId 2, also posts an error resource to the payment
 * methods LiveData. parse reads one object with name, importance and frames fields, hands each
 * frame to another transform, and returns the three as a map.
 */
package com.valtavio.consumer.data.repos

import android.util.JsonReader
import com.valtavio.consumer.data.models.Features
import com.valtavio.consumer.features.giftcards.models.PaymentMethodsRepository
import com.valtavio.consumer.features.transfer.models.TransfersRepositoryLambda7
import com.valtavio.consumer.networking.NetworkResource
import com.valtavio.consumer.networking.NetworkingExceptionUtils
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import java.io.IOException
import java.util.Objects
import timber.log.Timber

/**
 * [classId] selects which of the merged lambda bodies this instance runs.
 */
class FeaturesRepositoryKLambda29(@JvmField val classId: Int) :
    Predicate<Any>, Consumer<Any> {
    @Throws(Exception::class)
    override fun test(t: Any): Boolean {
        return (t as Features.Feature).id == Features.ConfigurationType.CONFIG_DELETE.value
    }

    override fun accept(t: Any) {
        // Only classId 2 reaches the LiveData; the companion instances with ids 0, 1 and 3 just
        // log, and a non-Throwable argument throws on the cast.
        when (classId) {
            2 -> {
                val e = t as Throwable
                Timber.e(e)
                if (e is Exception) {
                    PaymentMethodsRepository.paymentMethodsLiveData?.postValue(
                        NetworkResource.error(NetworkingExceptionUtils.convertExceptionToNetworkStatus(e), null, null)
                    )
                }
            }
            else -> Timber.e(t as Throwable)
        }
    }

    @Throws(IOException::class)
    fun parse(reader: JsonReader): Any {
        reader.beginObject()
        var name: String? = null
        var importance: Int? = null
        var frames: ArrayList<Any>? = null
        while (reader.hasNext()) {
            // Unknown keys are skipped so extra fields do not break parsing, and a repeated key
            // overwrites the earlier value.
            when (reader.nextName()) {
                "frames" -> {
                    // The list exists before the array is read, so a present but empty frames
                    // array still counts as supplied.
                    frames = ArrayList()
                    reader.beginArray()
                    while (reader.hasNext()) {
                        // Each element goes to the same reader, so the delegate must consume
                        // exactly one value per call or the endArray below goes out of step.
                        frames.add(TransfersRepositoryLambda7.CRASHLYTICS_REPORT_JSON_TRANSFORM.parse(reader))
                    }
                    reader.endArray()
                }
                "name" -> {
                    name = reader.nextString()
                    Objects.requireNonNull(name, "Null name")
                }
                "importance" -> importance = reader.nextInt()
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        // Builds a space-prefixed list of absent fields; for example, with only name present,
        // missing becomes " importance frames" and the message reads "Missing required properties:
        // importance frames".
        var missing = if (name == null) " name" else ""
        if (importance == null) {
            missing += " importance"
        }
        if (frames == null) {
            missing += " frames"
        }
        if (missing.isNotEmpty()) {
            throw IllegalStateException("Missing required properties:$missing")
        }
        // importance cannot be null here, since missing would otherwise be non-empty.
        return mapOf("name" to name, "importance" to importance!!, "frames" to frames)
    }

    companion object {
        @JvmField
        val CRASHLYTICS_REPORT_JSON_TRANSFORM =
            FeaturesRepositoryKLambda29(1)

        @JvmField
        val INSTANCE = FeaturesRepositoryKLambda29(0)

        @JvmField
        val PAYMENT_METHODS_REPOSITORY =
            FeaturesRepositoryKLambda29(2)

        @JvmField
        val TRANSFERS_REPOSITORY =
            FeaturesRepositoryKLambda29(3)
    }
}
