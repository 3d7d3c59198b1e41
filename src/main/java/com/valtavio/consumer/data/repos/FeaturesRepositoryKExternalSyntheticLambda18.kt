/*
 * Four preset mapping functions for RxJava chains, selected by classId. Case 0 hands a FeatureSub
 * to FeaturesRepositoryK.prependWithSectionItem. Case 2 and any id above 2 return
 * loadDataFromNetwork's result for a merchant or CSRF token request. Case 1 turns a device GUID
 * string into a new PaymentMethodsRequest wrapped in an Observable.
 */
package com.valtavio.consumer.data.repos

import com.valtavio.consumer.data.models.Features
import com.valtavio.consumer.features.authentication.spicerequests.CsrfTokenRequestOld
import com.valtavio.consumer.features.giftcards.networking.PaymentMethodsRequest
import com.valtavio.consumer.features.merchants.networking.MerchantRequest
import com.valtavio.consumer.networking.HttpHeadersPool
import com.valtavio.consumer.networking.NetworkRequest
import com.valtavio.consumer.utilities.Environment

import io.reactivex.functions.Function
import io.reactivex.internal.operators.observable.ObservableJust

// Shared function object; classId selects which body apply() runs.
class FeaturesRepositoryKExternalSyntheticLambda18(val classId: Int) : Function<Any, Any> {
  override fun apply(input: Any): Any {
    when (classId) {
      0 -> return FeaturesRepositoryK.prependWithSectionItem((input as Features.Feature.FeatureSub))
      1 -> {
        val deviceGuid = input as String
        // Pairs the current environment's API URL with headers authenticated for
        // PaymentMethodsRequest.HTTP_METHOD and the given string.
        val params = NetworkRequest.Params(Environment.getInstance().apiUrl,
            HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(PaymentMethodsRequest.HTTP_METHOD, deviceGuid))
        // ObservableJust emits this one request to each subscriber and then completes.
        return ObservableJust(PaymentMethodsRequest(params))
      }
      2 -> return (input as MerchantRequest).loadDataFromNetwork()
      else -> return (input as CsrfTokenRequestOld).loadDataFromNetwork()
    }
  }

  companion object {
    @JvmField
    val INSTANCE: FeaturesRepositoryKExternalSyntheticLambda18 =
        FeaturesRepositoryKExternalSyntheticLambda18(0)

    @JvmField
    val PAYMENT_METHODS_REPOSITORY: FeaturesRepositoryKExternalSyntheticLambda18 =
        FeaturesRepositoryKExternalSyntheticLambda18(1)

    @JvmField
    val MERCHANTS_REPOSITORY: FeaturesRepositoryKExternalSyntheticLambda18 =
        FeaturesRepositoryKExternalSyntheticLambda18(2)

    /**
     * LOGIN_CREDENTIALS_FRAGMENT uses classId 3 and lands in the else branch, so it expects a
     * CsrfTokenRequestOld.
     */
    @JvmField
    val LOGIN_CREDENTIALS_FRAGMENT: FeaturesRepositoryKExternalSyntheticLambda18 =
        FeaturesRepositoryKExternalSyntheticLambda18(3)
  }
}
