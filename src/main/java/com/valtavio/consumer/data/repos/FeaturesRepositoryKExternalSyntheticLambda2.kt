/*
 * Chooses which features call to build for a device GUID, based on the auth token and user GUID
 * fixed at construction.
 */
package com.valtavio.consumer.data.repos

import com.valtavio.consumer.data.network.FeaturesApi
import com.valtavio.consumer.data.utils.HttpHeaderHelper

import io.reactivex.Single
import io.reactivex.functions.Function

class FeaturesRepositoryKExternalSyntheticLambda2(
    @JvmField val authToken: String?,
    @JvmField val userGuid: String?,
    @JvmField val api: FeaturesApi
) : Function<Any, Any> {
    override fun apply(obj: Any): Any {
        // The input must be a String, the device GUID sent in the headers of either call.
        val deviceGuid = obj as String
        val features: Single<*>
        // Without a signed-in user, fall back to the unauthenticated campaign features.
        if (authToken != null && userGuid != null) {
            // Both values must be non-null; a token without a user GUID, or the reverse, still
            // takes the campaign path.
            features = api.getFeatures(HttpHeaderHelper.getHeaders(deviceGuid, authToken), userGuid)
        } else {
            features = api.getFeaturesForCampaign(HttpHeaderHelper.getHeadersNoAuth(deviceGuid))
        }
        return features
    }
}
