package com.valtavio.consumer.data.repos

import io.reactivex.Single
import io.reactivex.internal.operators.single.SingleCache
import java.util.concurrent.Callable

class FeaturesRepositoryKLambda33
/**
 * Caches the network request and maps its result into a resource
 */
(@JvmField val networkRequest: Single<*>, @JvmField val features: String?, @JvmField val value: String?) : Callable<Any> {
    @Throws(Exception::class)
    override fun call(): Any {
        // SingleCache subscribes to networkRequest at most once and replays the result to later
        // subscribers. Each call builds a new cache, so repeated calls repeat the request.
        return SingleCache(networkRequest)
                .toObservable()
                .map(FeaturesRepositoryKLambda1(features, value))
    }
}
