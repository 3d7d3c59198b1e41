/*
 * Handles results of RxJava chains, with the branch chosen by classId and guid naming the entry to
 * update. With 0 it records a failed card load under a merchant group in GiftCardsRepository's
 * card map. With 1 it records a failed payment info load under a gift card guid. Any other value
 * removes a linked card from LinkedCardsRepository's list. Branches 0 and 1 only log throwables
 * that are not Exceptions, and they need the repository map, which they read with !!.
 */
package com.valtavio.consumer.features.giftcards.models

import android.text.TextUtils
import com.valtavio.consumer.features.linkedcards.models.LinkedCard
import com.valtavio.consumer.features.linkedcards.models.LinkedCardsRepository
import com.valtavio.consumer.networking.NetworkResource
import com.valtavio.consumer.networking.NetworkingExceptionUtils
import io.reactivex.functions.Consumer
import timber.log.Timber

internal class GiftCardsResultConsumer(private val guid: String, private val classId: Int) : Consumer<Any> {

    @Suppress("UNCHECKED_CAST")
    override fun accept(result: Any) {
        when (classId) {
            0 -> {
                val merchantGroupGuid = guid
                val e = result as Throwable
                Timber.e(e)
                if (e is Exception) {
                    val giftCards = GiftCardsRepository.giftCardsBehaviorSubject?.value
                    // The group's cards become an empty list inside the error entry.
                    giftCards!![merchantGroupGuid] = NetworkResource.error(
                        NetworkingExceptionUtils.convertExceptionToNetworkStatus(e), null, ArrayList()
                    )
                    GiftCardsRepository.giftCardsBehaviorSubject!!.onNext(giftCards)
                }
            }
            1 -> {
                val giftCardGuid = guid
                val e = result as Throwable
                Timber.e(e)
                if (e is Exception) {
                    val paymentInfo =
                        GiftCardsRepository.giftCardPaymentInfoBehaviorSubject?.value
                    paymentInfo!![giftCardGuid] = NetworkResource.error(
                        NetworkingExceptionUtils.convertExceptionToNetworkStatus(e), null, null
                    )
                    GiftCardsRepository.giftCardPaymentInfoBehaviorSubject?.onNext(
                        paymentInfo
                    )
                }
            }
            else -> {
                val linkedCardGuid = guid
                // An empty guid skips the removal and posts nothing.
                if (!TextUtils.isEmpty(linkedCardGuid)) {
                    // The current list is edited in place and posted again
                    val linkedCards = (LinkedCardsRepository.linkedCardsLiveData?.value?.data
                        ?: ArrayList<LinkedCard>()) as MutableList<LinkedCard>

                    // Walks backwards so removeAt does not shift entries not yet visited. Every
                    // card with that guid is removed.
                    var i = linkedCards.size - 1
                    while (i >= 0) {
                        if (linkedCardGuid == linkedCards[i].guid) {
                            linkedCards.removeAt(i)
                        }
                        i--
                    }

                    // postValue can be called from any thread. The list is posted as a success
                    // whatever its earlier state.
                    LinkedCardsRepository.linkedCardsLiveData?.postValue(NetworkResource.success(linkedCards))
                }
            }
        }
    }
}
