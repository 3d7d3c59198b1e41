/*
 * Holds three mappings chosen by classId: a checked pass-through for lists, a builder that turns a
 * device GUID into a bank-account removal request wrapped in a Single, and a text-to-String
 * conversion. Each companion instance fixes one choice.
 */
package com.valtavio.consumer.data.repos

import com.valtavio.consumer.features.linkedbank.networking.RemoveBankAccountRequest
import com.valtavio.consumer.networking.HttpHeadersPool
import com.valtavio.consumer.networking.NetworkRequest
import com.valtavio.consumer.utilities.Environment

import io.reactivex.functions.Function
import io.reactivex.internal.operators.single.SingleJust

// classId selects which of the merged lambda bodies apply() runs.
class FeaturesRepositoryKExternalSyntheticLambda21(@JvmField val classId: Int) : Function<Any, Any> {
    override fun apply(obj: Any): Any {
        when (this.classId) {
            0 -> {
                return obj as List<*>
            }
            1 -> {
                // The headers are authenticated, built for the removal request's HTTP method and
                // tied to this device GUID.
                val deviceGuid = obj as String
                val params = NetworkRequest.Params(
                    Environment.getInstance().apiUrl,
                    HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(RemoveBankAccountRequest.HTTP_METHOD, deviceGuid)
                )
                val request = RemoveBankAccountRequest(params)
                // Returns a Single that emits this one request to each subscriber.
                return SingleJust(request)
            }
            else -> {
                // Converts any CharSequence to a String. For example, a StringBuilder holding
                // "abc" yields the String "abc".
                return (obj as CharSequence).toString()
            }
        }
    }

    companion object {
        @JvmField
        val INSTANCE = FeaturesRepositoryKExternalSyntheticLambda21(0)

        @JvmField
        val BANK_ACCOUNT_REPOSITORY = FeaturesRepositoryKExternalSyntheticLambda21(1)

        @JvmField
        val ONLINE_MERCHANT_SEARCH_FRAGMENT = FeaturesRepositoryKExternalSyntheticLambda21(2)
    }
}
