package com.valtavio.consumer.features.accounts.models

/**
 * A response from FeaturesRepositoryK that exposes its payload.
 */
fun interface IFeatureResponse<T> {
    fun getFeatureObject(): T
}
