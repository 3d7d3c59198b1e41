/*
 * Two preset mapping functions. classId 0 hands a FeatureSub to
 * FeaturesRepositoryK.prependWithSectionItem and returns its result, and any other id returns
 * DeleteGiftCardRequest.loadDataFromNetwork's result.
 */
package com.valtavio.consumer.data.repos

import com.valtavio.consumer.data.models.Features
import com.valtavio.consumer.features.giftcards.networking.DeleteGiftCardRequest

import io.reactivex.functions.Function

// Shared function object; classId selects which body apply() runs.
class FeaturesRepositoryKExternalSyntheticLambda16(val classId: Int) : Function<Any, Any> {
  override fun apply(input: Any): Any {
    when (classId) {
      0 -> return FeaturesRepositoryK.prependWithSectionItem((input as Features.Feature.FeatureSub))
      else -> return (input as DeleteGiftCardRequest).loadDataFromNetwork()
    }
  }

  companion object {
    @JvmField
    val INSTANCE: FeaturesRepositoryKExternalSyntheticLambda16 =
        FeaturesRepositoryKExternalSyntheticLambda16(0)

    /**
     * GIFT_CARDS_REPOSITORY, with classId 1, is the only preset that reaches the else branch; its
     * input must be a DeleteGiftCardRequest or the cast throws.
     */
    @JvmField
    val GIFT_CARDS_REPOSITORY: FeaturesRepositoryKExternalSyntheticLambda16 =
        FeaturesRepositoryKExternalSyntheticLambda16(1)
  }
}
