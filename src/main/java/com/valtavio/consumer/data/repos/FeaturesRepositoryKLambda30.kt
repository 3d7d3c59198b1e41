/*
 * Supplies a Features predicate, a consumer whose classId routes values, and a recursive JSON
 * reader. test keeps Features whose id equals the CONFIGURATION value. accept posts a Boolean as a
 * success resource for id 2 and logs a Throwable for id 3. For other ids it logs and pushes an
 * error resource to the transfer rules subject. parse turns any JSON value into plain Kotlin maps,
 * lists and scalars.
 */
package com.valtavio.consumer.data.repos

import android.util.JsonReader
import android.util.JsonToken
import com.valtavio.consumer.data.models.Features
import com.valtavio.consumer.features.allocations.models.AllocationsRepository
import com.valtavio.consumer.features.transfer.models.TransfersRepository
import com.valtavio.consumer.networking.NetworkResource
import com.valtavio.consumer.networking.NetworkingExceptionUtils
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import java.io.IOException
import timber.log.Timber

/**
 * [classId] selects which of the merged lambda bodies this instance runs.
 */
class FeaturesRepositoryKLambda30(@JvmField val classId: Int) :
    Predicate<Any>, Consumer<Any> {
    @Throws(Exception::class)
    override fun test(t: Any): Boolean {
        return (t as Features).id == Features.ConfigurationType.CONFIGURATION.value
    }

    @Throws(Exception::class)
    override fun accept(t: Any) {
        when (classId) {
            // Ids 0 and 4 both fall to the else branch, so INSTANCE and TRANSFERS_REPOSITORY both
            // report to the transfer rules subject.
            2 -> {
                val enabled = t as Boolean
                AllocationsRepository.enabledLiveData?.postValue(NetworkResource.success(enabled))
            }
            3 -> Timber.e(t as Throwable)
            else -> {
                val e = t as Throwable
                Timber.e(e)
                if (e is Exception) {
                    // The error travels through onNext, not onError, so the subject is not
                    // terminated and subscribers receive an error resource as an ordinary item.
                    TransfersRepository.transferRulesObservable.onNext(
                        NetworkResource.error(NetworkingExceptionUtils.convertExceptionToNetworkStatus(e), null, null)
                    )
                }
            }
        }
    }

    @Throws(IOException::class)
    fun parse(parser: JsonReader): Any? {
        // Ignores classId; every instance parses an event the same way: objects become maps,
        // arrays lists, and numbers their text.
        return when (parser.peek()) {
            JsonToken.BEGIN_OBJECT -> {
                val event = LinkedHashMap<String, Any?>()
                parser.beginObject()
                while (parser.hasNext()) {
                    // The recursive call consumes the whole value under this key; a duplicate key
                    // keeps the last value, and LinkedHashMap preserves key order.
                    event[parser.nextName()] = parse(parser)
                }
                parser.endObject()
                event
            }
            JsonToken.BEGIN_ARRAY -> {
                val list = ArrayList<Any?>()
                parser.beginArray()
                while (parser.hasNext()) {
                    list.add(parse(parser))
                }
                parser.endArray()
                list
            }
            // Booleans keep their type, while numbers and strings both go to nextString; for
            // example, 1.50 comes back as the text "1.50", not a Double.
            JsonToken.BOOLEAN -> parser.nextBoolean()
            // nextNull must still be called to advance the reader; let turns its Unit result into
            // a null entry.
            JsonToken.NULL -> parser.nextNull().let { null }
            else -> parser.nextString()
        }
    }

    companion object {
        @JvmField
        val INSTANCE = FeaturesRepositoryKLambda30(0)

        @JvmField
        val ALLOCATIONS_REPOSITORY =
            FeaturesRepositoryKLambda30(2)

        @JvmField
        val MERCHANTS_REPOSITORY =
            FeaturesRepositoryKLambda30(3)

        @JvmField
        val TRANSFERS_REPOSITORY =
            FeaturesRepositoryKLambda30(4)
    }
}
