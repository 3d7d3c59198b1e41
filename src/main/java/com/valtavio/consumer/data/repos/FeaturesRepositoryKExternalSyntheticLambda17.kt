/*
 * Four preset mapping functions picked by classId. Case 0 passes a list through, and the others
 * return loadDataFromNetwork's result for a gift card, merchant filter category or zip code
 * request.
 */
package com.valtavio.consumer.data.repos

import com.valtavio.consumer.features.giftcards.networking.GiftCardRequest
import com.valtavio.consumer.features.merchants.networking.MerchantFilterCategoriesRequest
import com.valtavio.consumer.features.shared.networking.ZipCodeGetRequest

import io.reactivex.functions.Function

// Shared function object; classId selects which body apply() runs.
class FeaturesRepositoryKExternalSyntheticLambda17(val classId: Int) : Function<Any, Any> {
  override fun apply(input: Any): Any {
    when (classId) {
      // The same list object comes back; its element types are not checked here.
      0 -> return input as List<*>
      1 -> return (input as GiftCardRequest).loadDataFromNetwork()
      2 -> return (input as MerchantFilterCategoriesRequest).loadDataFromNetwork()
      else -> return (input as ZipCodeGetRequest).loadDataFromNetwork()
    }
  }

  companion object {
    @JvmField
    val INSTANCE: FeaturesRepositoryKExternalSyntheticLambda17 =
        FeaturesRepositoryKExternalSyntheticLambda17(0)

    @JvmField
    val GIFT_CARDS_REPOSITORY: FeaturesRepositoryKExternalSyntheticLambda17 =
        FeaturesRepositoryKExternalSyntheticLambda17(1)

    @JvmField
    val MERCHANT_CATEGORIES_REPOSITORY: FeaturesRepositoryKExternalSyntheticLambda17 =
        FeaturesRepositoryKExternalSyntheticLambda17(2)

    /**
     * ZIP_CODE_TEXT_INPUT carries classId 3, which only the else branch handles, so its input must
     * be a ZipCodeGetRequest.
     */
    @JvmField
    val ZIP_CODE_TEXT_INPUT: FeaturesRepositoryKExternalSyntheticLambda17 =
        FeaturesRepositoryKExternalSyntheticLambda17(3)
  }
}
