/*
 * Builds RxJava mapping functions that run allocation requests synchronously inside a chain. Three
 * of them wrap the result in NetworkResource.success, while the enabled-flag setter passes on the
 * request's own Unit result. Nothing here catches, so a request that throws ends the chain with
 * that error instead of yielding an error resource.
 */
package com.valtavio.consumer.features.allocations.models

import com.valtavio.consumer.data.repos.FeaturesRepositoryKExternalSyntheticLambda11
import com.valtavio.consumer.data.repos.FeaturesRepositoryKExternalSyntheticLambda12
import com.valtavio.consumer.features.allocations.networking.AllocationsEnabledGetRequest
import com.valtavio.consumer.features.allocations.networking.AllocationsEnabledSetRequest
import com.valtavio.consumer.features.allocations.networking.AllocationsRequest
import com.valtavio.consumer.features.allocations.networking.SaveAllocationsRequest
import com.valtavio.consumer.networking.NetworkResource

import io.reactivex.functions.Function

// Each parse() runs its request and wraps the result as a successful resource.

object AllocationsParser {
    /**
     * The cast to List<Allocation> is unchecked because of erasure, so a wrong element type only
     * fails when items are read.
     */
    @Suppress("UNCHECKED_CAST")
    fun parse() = Function<AllocationsRequest, NetworkResource<List<Allocation>>> { request ->
        NetworkResource.success(FeaturesRepositoryKExternalSyntheticLambda12.ALLOCATIONS_REPOSITORY.apply(request) as List<Allocation>)
    }
}

object AllocationsEnabledParser {
    /**
     * A null or non-Boolean result fails the cast and throws into the chain.
     */
    fun parse() = Function<AllocationsEnabledGetRequest, NetworkResource<Boolean>> { request ->
        NetworkResource.success(FeaturesRepositoryKExternalSyntheticLambda11.ALLOCATIONS_REPOSITORY.apply(request) as Boolean)
    }
}

object AllocationsSetParser {
    /**
     * The request yields Unit, so the success carries no data and only whether it threw matters.
     */
    fun parse() = Function<SaveAllocationsRequest, NetworkResource<Unit>> { request ->
        NetworkResource.success(request.loadDataFromNetwork())
    }
}

object AllocationsEnabledSetParser {
    /**
     * No NetworkResource wrapper here, so subscribers see only completion or an error.
     */
    fun parse() = Function<AllocationsEnabledSetRequest, Unit> { request ->
        request.loadDataFromNetwork()
    }
}
