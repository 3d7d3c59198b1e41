/*
 * Four preset mapping functions picked by classId. Case 0 reads features from a Features.Feature,
 * cases 1 and 2 return loadDataFromNetwork's result for a gift card balance or bank account
 * request, and any other id returns the input cast to a list.
 */
package com.valtavio.consumer.data.repos

import com.valtavio.consumer.data.models.Features
import com.valtavio.consumer.features.giftcards.networking.GiftCardBalanceRequest
import com.valtavio.consumer.features.linkedbank.networking.BankAccountRequest

import io.reactivex.functions.Function

// Shared function object; classId selects which body apply() runs.
class FeaturesRepositoryKExternalSyntheticLambda14(val classId: Int) : Function<Any, Any> {
  override fun apply(input: Any): Any {
    when (classId) {
      0 -> return (input as Features.Feature).features
      1 -> return (input as GiftCardBalanceRequest).loadDataFromNetwork()
      2 -> return (input as BankAccountRequest).loadDataFromNetwork()
      else -> return input as List<*>
    }
  }

  companion object {
    @JvmField
    val INSTANCE: FeaturesRepositoryKExternalSyntheticLambda14 =
        FeaturesRepositoryKExternalSyntheticLambda14(0)

    @JvmField
    val GIFT_CARDS_REPOSITORY: FeaturesRepositoryKExternalSyntheticLambda14 =
        FeaturesRepositoryKExternalSyntheticLambda14(1)

    @JvmField
    val BANK_ACCOUNT_REPOSITORY: FeaturesRepositoryKExternalSyntheticLambda14 =
        FeaturesRepositoryKExternalSyntheticLambda14(2)

    /**
     * SETTINGS_FRAGMENT's classId 3 falls into the else branch, so the same object comes back; a
     * non-list input throws ClassCastException.
     */
    @JvmField
    val SETTINGS_FRAGMENT: FeaturesRepositoryKExternalSyntheticLambda14 =
        FeaturesRepositoryKExternalSyntheticLambda14(3)
  }
}
