/*
 * Maps one input to one output for RxJava operators that take a Function. Case 0 passes a list
 * through, cases 1 and 2 return loadDataFromNetwork's result for the cast request, and any other
 * id wraps a new UsStatesGetRequest in a Single.
 */
package com.valtavio.consumer.data.repos

import com.valtavio.consumer.features.allocations.networking.AllocationsEnabledGetRequest
import com.valtavio.consumer.features.linkedcards.networking.UnlinkCardRequest
import com.valtavio.consumer.features.shared.spicerequests.lookups.UsStatesGetRequest
import com.valtavio.consumer.networking.HttpHeadersPool
import com.valtavio.consumer.networking.NetworkRequest
import com.valtavio.consumer.utilities.Environment

import io.reactivex.functions.Function
import io.reactivex.internal.operators.single.SingleJust

// Shared function object; classId selects which body apply() runs.
class FeaturesRepositoryKExternalSyntheticLambda11(val classId: Int) : Function<Any, Any> {
  override fun apply(input: Any): Any {
    when (classId) {
      // The same object comes back; only the List type is checked, not the element types.
      0 -> return input as List<*>
      1 -> return (input as AllocationsEnabledGetRequest).loadDataFromNetwork()
      2 -> return (input as UnlinkCardRequest).loadDataFromNetwork()
      else -> {
        // Reached by FINANCIAL_REGISTRATION_FRAGMENT's classId 3; the input must be a String, used
        // with UsStatesGetRequest.HTTP_METHOD to build authenticated headers.
        val params = NetworkRequest.Params(Environment.getInstance().apiUrl,
            HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(UsStatesGetRequest.HTTP_METHOD, input as String))
        // SingleJust emits this one request to each subscriber and then succeeds.
        return SingleJust(UsStatesGetRequest(params))
      }
    }
  }

  companion object {
    @JvmField
    val INSTANCE: FeaturesRepositoryKExternalSyntheticLambda11 =
        FeaturesRepositoryKExternalSyntheticLambda11(0)

    @JvmField
    val ALLOCATIONS_REPOSITORY: FeaturesRepositoryKExternalSyntheticLambda11 =
        FeaturesRepositoryKExternalSyntheticLambda11(1)

    @JvmField
    val PAYMENT_METHODS_REPOSITORY: FeaturesRepositoryKExternalSyntheticLambda11 =
        FeaturesRepositoryKExternalSyntheticLambda11(2)

    @JvmField
    val FINANCIAL_REGISTRATION_FRAGMENT: FeaturesRepositoryKExternalSyntheticLambda11 =
        FeaturesRepositoryKExternalSyntheticLambda11(3)
  }
}
