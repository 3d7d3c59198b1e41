/*
 * Three preset mapping functions chosen by classId. Case 0 unwraps features from a Features, case
 * 1 returns the gift cards request's loadDataFromNetwork result, and any other id calls
 * loadDataFromNetwork on a LinkCardRequest.
 */
package com.valtavio.consumer.data.repos

import com.valtavio.consumer.data.models.Features
import com.valtavio.consumer.features.giftcards.networking.GiftCardsRequest
import com.valtavio.consumer.features.linkedcards.networking.LinkCardRequest

import io.reactivex.functions.Function

// Shared function object; classId selects which body apply() runs.
class FeaturesRepositoryKExternalSyntheticLambda15(val classId: Int) : Function<Any, Any> {
  override fun apply(input: Any): Any {
    when (classId) {
      0 -> return (input as Features).features
      1 -> return (input as GiftCardsRequest).loadDataFromNetwork()
      else -> {
        (input as LinkCardRequest).loadDataFromNetwork()
        // Whatever loadDataFromNetwork returned is dropped, so LINKED_CARDS_REPOSITORY, with
        // classId 2, always hands Unit downstream.
        return Unit
      }
    }
  }

  companion object {
    @JvmField
    val INSTANCE: FeaturesRepositoryKExternalSyntheticLambda15 =
        FeaturesRepositoryKExternalSyntheticLambda15(0)

    @JvmField
    val GIFT_CARDS_REPOSITORY: FeaturesRepositoryKExternalSyntheticLambda15 =
        FeaturesRepositoryKExternalSyntheticLambda15(1)

    @JvmField
    val LINKED_CARDS_REPOSITORY: FeaturesRepositoryKExternalSyntheticLambda15 =
        FeaturesRepositoryKExternalSyntheticLambda15(2)
  }
}
