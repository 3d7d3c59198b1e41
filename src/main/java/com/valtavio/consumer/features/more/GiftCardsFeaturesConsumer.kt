/*
 * Handles gift card and feature stream results by classId. Id 0 only logs. Id 1 logs and, for an
 * Exception, clears the gift card subject by emitting an empty map. Any other id indexes a feature
 * list by enumValue and publishes the map as a success resource on the features subject.
 */
package com.valtavio.consumer.features.more

import android.util.ArrayMap

import com.valtavio.consumer.features.giftcards.models.GiftCardsRepository
import com.valtavio.consumer.features.shared.models.Feature
import com.valtavio.consumer.features.shared.models.FeaturesRepository
import com.valtavio.consumer.networking.NetworkResource

import io.reactivex.functions.Consumer

import timber.log.Timber

class GiftCardsFeaturesConsumer(private val classId: Int) : Consumer<Any> {
    override fun accept(value: Any) {
        when (classId) {
            0 -> {
                val throwable = value as Throwable
                Timber.e(throwable)
            }
            1 -> {
                val throwable = value as Throwable
                Timber.e(throwable)
                if (throwable is Exception) {
                    GiftCardsRepository.giftCardsBehaviorSubject?.onNext(ArrayMap())
                }
            }
            else -> {
                val features = value as List<Feature>
                val map = ArrayMap<Long, Feature>()
                for (feature in features) {
                    // Features that share an enumValue overwrite each other, so with two entries
                    // of enumValue 5 only the later one stays; an empty list publishes an empty
                    // map.
                    map[feature.enumValue] = feature
                }
                FeaturesRepository.featuresBehaviorSubject.onNext(
                        NetworkResource.success(map))
            }
        }
    }

    companion object {
        val instance = GiftCardsFeaturesConsumer(0)
        val giftCardsErrors = GiftCardsFeaturesConsumer(1)
        val featuresMapped = GiftCardsFeaturesConsumer(2)
    }
}
