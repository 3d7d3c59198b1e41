/*
 * Acts as a Consumer that publishes a loaded WellnessAccount on WellnessRepository's shared
 * subject, and as a Predicate that matches the terms configuration feature.
 */
package com.valtavio.consumer.data.repos

import androidx.recyclerview.widget.RecyclerView

import com.valtavio.consumer.data.models.Features
import com.valtavio.consumer.features.wellness.models.WellnessAccount
import com.valtavio.consumer.features.wellness.models.WellnessRepository
import com.valtavio.consumer.networking.NetworkResource

import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate

// The constructor argument is ignored; every instance behaves the same.
class FeaturesRepositoryKExternalSyntheticLambda27(@Suppress("UNUSED_PARAMETER") classId: Int) : Predicate<Any>, RecyclerView.RecyclerListener, Consumer<Any> {
    override fun accept(obj: Any) {
        val account = obj as WellnessAccount
        // Each account it accepts is sent as a NetworkResource.success value to the current
        // subscribers of the shared subject.
        WellnessRepository.wellnessAccountBehaviorSubject.onNext(NetworkResource.success(account))
    }

    override fun test(obj: Any): Boolean {
        // Returns true only when the Feature's id equals the terms configuration value; a
        // non-Feature input throws ClassCastException.
        return (obj as Features.Feature).id == Features.ConfigurationType.CONFIG_TERMS.value
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
    }

    companion object {
        @JvmField
        val INSTANCE = FeaturesRepositoryKExternalSyntheticLambda27(0)

        @JvmField
        val MERCHANT_DETAILS_FRAGMENT = FeaturesRepositoryKExternalSyntheticLambda27(1)

        @JvmField
        val WELLNESS_REPOSITORY = FeaturesRepositoryKExternalSyntheticLambda27(2)
    }
}
