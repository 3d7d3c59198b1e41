/*
 * Turns repository stream errors into error resources and chooses the target by classId. Id 0 only
 * logs, id 2 posts an error to the allocations enabled LiveData, and any other id emits an error
 * on the features subject; featuresRepositoryErrors uses id 3 for this. Both reporting branches
 * carry the last known data into the error resource so observers can keep showing it.
 */
package com.valtavio.consumer.features.more

import com.valtavio.consumer.features.allocations.models.AllocationsRepository
import com.valtavio.consumer.features.shared.models.FeaturesRepository
import com.valtavio.consumer.networking.NetworkResource
import com.valtavio.consumer.networking.NetworkingExceptionUtils

import io.reactivex.functions.Consumer

import timber.log.Timber

class RepositoryErrorConsumer(private val classId: Int) : Consumer<Any> {
    override fun accept(value: Any) {
        when (classId) {
            0 -> {
                val throwable = value as Throwable
                Timber.e(throwable)
            }
            2 -> {
                val throwable = value as Throwable
                Timber.e(throwable)
                // Throwables that are not Exceptions are logged but not reported, so the LiveData
                // keeps its last value.
                if (throwable is Exception) {
                    AllocationsRepository.enabledLiveData?.apply {
                        postValue(NetworkResource.error(
                                NetworkingExceptionUtils.convertExceptionToNetworkStatus(throwable),
                                null,
                                AllocationsRepository.enabledLiveData?.value?.data))
                    }
                }
            }
            else -> {
                val throwable = value as Throwable
                Timber.e(throwable)
                if (throwable is Exception) {
                    val status = NetworkingExceptionUtils.convertExceptionToNetworkStatus(throwable)
                    // value?.data is null when the subject has no value yet, so the first error
                    // carries no data.
                    FeaturesRepository.featuresBehaviorSubject.onNext(NetworkResource.error(status, null, FeaturesRepository.featuresBehaviorSubject.value?.data))
                }
            }
        }
    }

    companion object {
        val instance = RepositoryErrorConsumer(0)
        val featuresRepositoryErrors = RepositoryErrorConsumer(3)
        val allocationsRepositoryErrors = RepositoryErrorConsumer(2)
    }
}
