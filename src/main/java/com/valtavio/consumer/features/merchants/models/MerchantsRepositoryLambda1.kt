/*
 * Consumer and parser objects told apart by an integer id. accept does not read the id, so both
 * companion instances post the received LinkedCardList as a successful payment-methods resource.
 * parse reads one JSON object into a map of baseAddress, size, name and uuid.
 */
package com.valtavio.consumer.features.merchants.models

import android.util.Base64
import android.util.JsonReader
import com.valtavio.consumer.features.giftcards.models.PaymentMethodsRepository
import com.valtavio.consumer.features.linkedcards.models.LinkedCardList
import com.valtavio.consumer.networking.NetworkResource
import io.reactivex.functions.Consumer
import java.util.Objects

internal class MerchantsRepositoryLambda1(private val id: Int) : Consumer<Any> {

    companion object {
        val paymentMethodsConsumer = MerchantsRepositoryLambda1(2)
        val crashlyticsParser = MerchantsRepositoryLambda1(1)
    }

    override fun accept(input: Any) {
        // Fails with a ClassCastException when the input is not a LinkedCardList; posting is
        // skipped if the payment-methods LiveData is null.
        PaymentMethodsRepository.paymentMethodsLiveData?.postValue(NetworkResource.success((input as LinkedCardList)))
    }

    /**
     * Reads field by field until the object ends, and unknown keys are skipped. baseAddress, size
     * and name are required, while uuid may be missing and is then null in the map.
     */
    fun parse(jsonReader: JsonReader): Any {
        jsonReader.beginObject()
        var baseAddress: Long? = null
        var size: Long? = null
        var name: String? = null
        var uuid: String? = null
        while (jsonReader.hasNext()) {
            when (jsonReader.nextName()) {
                "baseAddress" -> {
                    baseAddress = jsonReader.nextLong()
                }
                "size" -> {
                    size = jsonReader.nextLong()
                }
                "name" -> {
                    name = jsonReader.nextString()
                    Objects.requireNonNull(name, "Null name")
                }
                "uuid" -> {
                    // The uuid value is Base64 text, decoded and read as UTF-8.
                    uuid = String(Base64.decode(jsonReader.nextString(), 2), Charsets.UTF_8)
                }
                else -> {
                    jsonReader.skipValue()
                }
            }
        }
        jsonReader.endObject()
        // Every missing required name is collected before throwing. For example, if size and name
        // are absent, the message is "Missing required properties: size name".
        var missingProperties = ""
        if (baseAddress == null) {
            missingProperties = missingProperties + " baseAddress"
        }
        if (size == null) {
            missingProperties = missingProperties + " size"
        }
        if (name == null) {
            missingProperties = missingProperties + " name"
        }
        if (!missingProperties.isEmpty()) {
            throw IllegalStateException("Missing required properties:$missingProperties")
        }
        val binaryImage = mapOf("baseAddress" to baseAddress!!, "size" to size!!, "name" to name!!, "uuid" to uuid)
        return binaryImage
    }
}
