package com.valtavio.consumer.data.repos

import com.valtavio.consumer.data.models.Features
import com.valtavio.consumer.features.shared.networking.FeaturesRequest

import io.reactivex.functions.Function

// classId selects which of the merged lambda bodies apply() runs.
class FeaturesRepositoryKExternalSyntheticLambda24(@JvmField val classId: Int) : Function<Any, Any> {
    override fun apply(obj: Any): Any {
        when (this.classId) {
            0 -> {
                // Maps one Features.Feature to its features; a non-Feature input throws
                // ClassCastException.
                return (obj as Features.Feature).features
            }
            else -> {
                // Any id other than 0 lands here and starts the load on a FeaturesRequest built
                // upstream.
                return (obj as FeaturesRequest).loadDataFromNetwork()
            }
        }
    }

    companion object {
        @JvmField
        val INSTANCE = FeaturesRepositoryKExternalSyntheticLambda24(0)

        @JvmField
        val FEATURES_REPOSITORY = FeaturesRepositoryKExternalSyntheticLambda24(1)
    }
}
