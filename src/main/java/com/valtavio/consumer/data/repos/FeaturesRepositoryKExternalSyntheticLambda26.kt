/*
 * Tests whether a Feature's id equals the notifications configuration value; a non-Feature input
 * throws ClassCastException.
 */
package com.valtavio.consumer.data.repos

import com.valtavio.consumer.data.models.Features

import io.reactivex.functions.Predicate

class FeaturesRepositoryKExternalSyntheticLambda26 : Predicate<Any> {
    override fun test(obj: Any): Boolean {
        return (obj as Features.Feature).id == Features.ConfigurationType.CONFIG_NOTIFICATIONS.value
    }

    companion object {
        @JvmField
        val INSTANCE = FeaturesRepositoryKExternalSyntheticLambda26()
    }
}
