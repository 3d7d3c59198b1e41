/*
 * Serves as both a consumer and a filter over feature streams, with the behavior chosen per
 * instance by classId. As a consumer, id 0 logs, id 2 turns an Exception into an error on the
 * transaction history LiveData, and any other id posts a Unit success to the link card status. As
 * a filter, it keeps only features whose id matches the contact configuration type.
 */
package com.valtavio.consumer.features.more

import com.valtavio.consumer.data.models.Features
import com.valtavio.consumer.features.accounts.models.TransactionHistoryRepository
import com.valtavio.consumer.features.linkedcards.models.LinkedCardsRepository
import com.valtavio.consumer.networking.NetworkResource
import com.valtavio.consumer.networking.NetworkingExceptionUtils

import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate

import timber.log.Timber

class ContactFeatureConsumer(private val classId: Int) : Consumer<Any>, Predicate<Any> {
    override fun accept(value: Any) {
        when (classId) {
            0 -> {
                val throwable = value as Throwable
                Timber.e(throwable)
            }
            2 -> {
                val throwable = value as Throwable
                Timber.e(throwable)
                if (throwable is Exception) {
                    TransactionHistoryRepository.transactionsLiveData?.apply {
                        postValue(NetworkResource.error(
                                NetworkingExceptionUtils.convertExceptionToNetworkStatus(throwable), null, null))
                    }
                }
            }
            else -> {
                // Ids 1 and 3 both land here, so contactConfigFilter behaves like
                // linkedCardsSuccess if it is used as a consumer.
                val value = value as Unit
                LinkedCardsRepository.linkCardStatusLiveData?.apply {
                    postValue(NetworkResource.success(value))
                }
            }
        }
    }

    /**
     * The check ignores classId, so every instance filters the same way; a value that is not a
     * Feature throws ClassCastException.
     */
    override fun test(feature: Any): Boolean {
        return (feature as Features.Feature).id == Features.ConfigurationType.CONFIG_CONTACT.value
    }

    companion object {
        val instance = ContactFeatureConsumer(0)
        val contactConfigFilter = ContactFeatureConsumer(1)
        val transactionHistoryErrors = ContactFeatureConsumer(2)
        val linkedCardsSuccess = ContactFeatureConsumer(3)
    }
}
