/*
 * Provides two mappings chosen by classId. One appends a version row to a list of feature
 * sub-entries, and the other turns a device GUID into a wellness activities request wrapped in a
 * Single.
 */
package com.valtavio.consumer.data.repos

import com.valtavio.consumer.data.models.Features
import com.valtavio.consumer.features.wellness.networking.WellnessActivitiesRequest
import com.valtavio.consumer.networking.HttpHeadersPool
import com.valtavio.consumer.networking.NetworkRequest
import com.valtavio.consumer.utilities.Environment

import io.reactivex.functions.Function
import io.reactivex.internal.operators.single.SingleJust

// classId selects which of the merged lambda bodies apply() runs.
class FeaturesRepositoryKExternalSyntheticLambda25(@JvmField val classId: Int) : Function<Any, Any> {
    override fun apply(obj: Any): Any {
        when (this.classId) {
            0 -> {
                // The cast checks only that the input is a MutableList; element types are not
                // checked, so a list of other items passes here and fails later when an element is
                // read as a FeatureSub.
                @Suppress("UNCHECKED_CAST")
                val list = obj as MutableList<Features.Feature.FeatureSub>
                // Appends a synthetic entry showing the app version.
                list.add(Features.Feature.FeatureSub(-2, "Version", null, "Version: 2.2.19", null, "2.2.19"))
                // Returns the same list it was given, one entry longer, so the caller's list
                // changes in place. Mapping the same list twice adds two version rows, and a
                // read-only list throws UnsupportedOperationException at add.
                return list
            }
            else -> {
                // Any classId other than 0 expects the device GUID string here.
                val deviceGuid = obj as String
                val params = NetworkRequest.Params(
                    Environment.getInstance().apiUrl,
                    HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(WellnessActivitiesRequest.HTTP_METHOD, deviceGuid)
                )
                val request = WellnessActivitiesRequest(params)
                return SingleJust(request)
            }
        }
    }

    companion object {
        @JvmField
        val INSTANCE = FeaturesRepositoryKExternalSyntheticLambda25(0)

        @JvmField
        val WELLNESS_REPOSITORY = FeaturesRepositoryKExternalSyntheticLambda25(1)
    }
}
