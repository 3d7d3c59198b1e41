/*
 * Bundles three RxJava callbacks in one object: a filter that passes non-empty lists, a mapper
 * that wraps a Throwable in a lock-timeout RuntimeException, and an error handler that logs a
 * Throwable and, for an Exception, posts an error resource to the merchants LiveData.
 */
package com.valtavio.consumer.data.repos

import com.valtavio.consumer.features.merchants.models.MerchantsRepository
import com.valtavio.consumer.networking.NetworkResource
import com.valtavio.consumer.networking.NetworkingExceptionUtils
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import timber.log.Timber

/**
 * The constructor argument is ignored; every instance behaves the same.
 */
class FeaturesRepositoryKLambda28(i: Int) :
    Predicate<Any>, Function<Any, Any>, Consumer<Any> {
    @Throws(Exception::class)
    override fun test(t: Any): Boolean {
        // The cast is unconditional, so a non-List input throws ClassCastException instead of
        // returning false; an empty list is filtered out.
        return !(t as List<*>).isEmpty()
    }

    override fun apply(t: Any): Any {
        // Always throws. The argument must be a Throwable, which becomes the cause of the
        // exception.
        throw RuntimeException("Timed out while trying to acquire the lock.", t as Throwable)
    }

    @Throws(Exception::class)
    override fun accept(t: Any) {
        val e = t as Throwable
        Timber.e(e)
        // Throwables that are not Exceptions, such as Errors, are only logged, and nothing is
        // posted while merchantLiveData is null.
        if (e is Exception) {
            MerchantsRepository.merchantLiveData?.postValue(
                NetworkResource.error(NetworkingExceptionUtils.convertExceptionToNetworkStatus(e), null, null)
            )
        }
    }

    companion object {
        @JvmField
        val INSTANCE = FeaturesRepositoryKLambda28(0)

        @JvmField
        val MERCHANTS_REPOSITORY =
            FeaturesRepositoryKLambda28(2)
    }
}
