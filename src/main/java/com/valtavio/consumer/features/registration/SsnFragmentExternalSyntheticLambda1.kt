/*
 * Holds three Function variants chosen by classId: running a StartUserEligibilityCheckRequest,
 * unwrapping a Retrofit response body, and limiting a stream of errors. The companion object
 * provides one shared instance per classId.
 */
package com.valtavio.consumer.features.registration

import com.valtavio.consumer.common.extensions.RxExtensionsKtExternalSyntheticLambda0
import com.valtavio.consumer.data.models.WellnessAccountK
import com.valtavio.consumer.features.registration.spicerequests.StartUserEligibilityCheckRequest
import com.valtavio.consumer.features.transfer.models.TransfersRepositoryExternalSyntheticLambda4
import io.reactivex.Observable
import io.reactivex.functions.Function
import retrofit2.Response

class SsnFragmentExternalSyntheticLambda1(@JvmField val classId: Int) : Function<Any, Any?> {

    override fun apply(o: Any): Any? {
        when (classId) {
            // Performs the same network load as the map step of SsnFragment's start request.
            0 -> return (o as StartUserEligibilityCheckRequest).loadDataFromNetwork()
            1 -> {
                // A null body with an error body throws an Error carrying the error body's text; a
                // null body without an error body is returned as null.
                val response = o as Response<*>
                val body = response.body() as WellnessAccountK?
                // a missing body with an error body is raised as an error
                if (body == null) {
                    val errorBody = response.errorBody()
                    if (errorBody != null) {
                        throw Error(errorBody.string())
                    }
                }
                return body
            }
            else -> {
                val errors = o as Observable<*>
                // pairs each error with an attempt number from 1 to 3
                return Observable.zip(errors, Observable.range(1, 3), TransfersRepositoryExternalSyntheticLambda4.INSTANCE_PAYMENT_METHODS_REPOSITORY)
                        .flatMap(RxExtensionsKtExternalSyntheticLambda0.INSTANCE_PAYMENT_METHODS_REPOSITORY)
            }
        }
    }

    companion object {
        @JvmField
        val INSTANCE_WELLNESS_ACCOUNT_REPOSITORY = SsnFragmentExternalSyntheticLambda1(1)

        @JvmField
        val INSTANCE_PAYMENT_METHODS_REPOSITORY = SsnFragmentExternalSyntheticLambda1(2)

        @JvmField
        val INSTANCE = SsnFragmentExternalSyntheticLambda1(0)
    }
}
