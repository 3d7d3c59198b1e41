/*
 * Routes card-related stream results by the classId fixed in each companion instance. Id 0 only
 * logs. Id 1 wraps each gift card list into a success resource under its key and pushes the map to
 * the gift card subject. Any other id logs a failure and reports it as an error on the link card
 * status.
 */
package com.valtavio.consumer.features.more

import android.util.ArrayMap

import com.valtavio.consumer.features.giftcards.models.GiftCard
import com.valtavio.consumer.features.giftcards.models.GiftCardsRepository
import com.valtavio.consumer.features.linkedcards.models.LinkedCardsRepository
import com.valtavio.consumer.networking.NetworkResource
import com.valtavio.consumer.networking.NetworkingExceptionUtils

import io.reactivex.functions.Consumer

import timber.log.Timber

class CardsConsumer(private val classId: Int) : Consumer<Any> {
    override fun accept(value: Any) {
        when (classId) {
            0 -> {
                val throwable = value as Throwable
                Timber.e(throwable)
            }
            1 -> {
                // The keys are kept as they are and only each list is wrapped, so a key whose list
                // is null would throw at the !! below.
                val map = value as ArrayMap<String, List<GiftCard>>
                val statusMap = ArrayMap<String, NetworkResource<List<GiftCard>>>()
                val keys = map.keys
                for (key in keys) {
                    statusMap[key] = NetworkResource.success(map[key]!!)
                }
                GiftCardsRepository.giftCardsBehaviorSubject?.onNext(statusMap)
            }
            else -> {
                val throwable = value as Throwable
                Timber.e(throwable)
                // Only Exceptions become a network status; other Throwables, such as Errors, are
                // just logged.
                if (throwable is Exception) {
                    LinkedCardsRepository.linkCardStatusLiveData?.apply {
                        postValue(NetworkResource.error(NetworkingExceptionUtils.convertExceptionToNetworkStatus(throwable), null, Unit))
                    }
                }
            }
        }
    }

    companion object {
        val instance = CardsConsumer(0)
        val giftCardsMapSuccess = CardsConsumer(1)
        val linkedCardsErrors = CardsConsumer(2)
    }
}
