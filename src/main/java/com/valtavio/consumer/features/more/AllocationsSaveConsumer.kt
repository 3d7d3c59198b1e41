/*
 * Handles the outcome of an allocations save as an RxJava consumer whose behavior is picked by the
 * classId given at construction. The shared instance only logs a throwable, while allocationsSaved
 * reports success to the save status LiveData and then reloads allocations and account data.
 */
package com.valtavio.consumer.features.more

import com.valtavio.consumer.features.allocations.models.AllocationsRepository
import com.valtavio.consumer.networking.NetworkResource

import io.reactivex.functions.Consumer

import timber.log.Timber

class AllocationsSaveConsumer(private val classId: Int) : Consumer<Any> {
    override fun accept(value: Any) {
        when (classId) {
            0 -> {
                val throwable = value as Throwable
                Timber.e(throwable)
            }
            else -> {
                val value = value as Unit
                // Posting is skipped when no save status LiveData exists, but the two refreshes
                // below still run.
                AllocationsRepository.saveStatusLiveData?.apply {
                    AllocationsRepository.saveStatusLiveData?.postValue(NetworkResource.success(value))
                }

                // refresh repo with new allocations
                AllocationsRepository.loadAllocations()

                // refresh account repo with new allocations
                AllocationsRepository.accountsRepository.refreshData()
            }
        }
    }

    companion object {
        val instance = AllocationsSaveConsumer(0)
        val allocationsSaved = AllocationsSaveConsumer(1)
    }
}
