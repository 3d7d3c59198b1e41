/*
 * Maps a value by one of three rules picked by classId. It either reads the features field of a
 * Features model or starts the network load of an online-merchants or financial-registration
 * request.
 */
package com.valtavio.consumer.data.repos

import com.valtavio.consumer.data.models.Features
import com.valtavio.consumer.features.merchants.networking.OnlineMerchantsRequest
import com.valtavio.consumer.features.registration.spicerequests.RegisterUserFinancialRequest

import io.reactivex.functions.Function

// classId selects which of the merged lambda bodies apply() runs.
class FeaturesRepositoryKExternalSyntheticLambda22(@JvmField val classId: Int) : Function<Any, Any> {
    override fun apply(obj: Any): Any {
        when (this.classId) {
            0 -> {
                // The cast throws ClassCastException if the upstream value is not a Features
                // model.
                return (obj as Features).features
            }
            1 -> {
                return (obj as OnlineMerchantsRequest).loadDataFromNetwork()
            }
            else -> {
                // Any classId of 2 or higher takes this branch and expects a
                // RegisterUserFinancialRequest.
                return (obj as RegisterUserFinancialRequest).loadDataFromNetwork()
            }
        }
    }

    companion object {
        @JvmField
        val INSTANCE = FeaturesRepositoryKExternalSyntheticLambda22(0)

        @JvmField
        val MERCHANTS_REPOSITORY = FeaturesRepositoryKExternalSyntheticLambda22(1)

        @JvmField
        val FINANCIAL_REGISTRATION_FRAGMENT = FeaturesRepositoryKExternalSyntheticLambda22(2)
    }
}
