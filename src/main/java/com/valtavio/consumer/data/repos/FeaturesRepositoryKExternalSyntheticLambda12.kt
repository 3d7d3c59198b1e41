/*
 * Holds four preset mapping functions for RxJava chains, picked by classId. Case 0 reads features
 * off a Features.Feature, cases 1 and 2 return loadDataFromNetwork's result for the cast request,
 * and any other id runs that call on a TransferRequest.
 */
package com.valtavio.consumer.data.repos

import com.valtavio.consumer.data.models.Features
import com.valtavio.consumer.features.allocations.networking.AllocationsRequest
import com.valtavio.consumer.features.shared.spicerequests.ValidateEmailRequest
import com.valtavio.consumer.features.transfer.networking.TransferRequest

import io.reactivex.functions.Function

// Shared function object; classId selects which body apply() runs.
class FeaturesRepositoryKExternalSyntheticLambda12(val classId: Int) : Function<Any, Any> {
  override fun apply(input: Any): Any {
    when (classId) {
      // The input must be a Features.Feature, not a whole Features as in case 0 of
      // FeaturesRepositoryKExternalSyntheticLambda13.
      0 -> return (input as Features.Feature).features
      1 -> return (input as AllocationsRequest).loadDataFromNetwork()
      2 -> return (input as ValidateEmailRequest).loadDataFromNetwork()
      else -> {
        (input as TransferRequest).loadDataFromNetwork()
        // The result of loadDataFromNetwork is discarded, so this branch always yields Unit.
        return Unit
      }
    }
  }

  companion object {
    @JvmField
    val INSTANCE: FeaturesRepositoryKExternalSyntheticLambda12 =
        FeaturesRepositoryKExternalSyntheticLambda12(0)

    @JvmField
    val ALLOCATIONS_REPOSITORY: FeaturesRepositoryKExternalSyntheticLambda12 =
        FeaturesRepositoryKExternalSyntheticLambda12(1)

    @JvmField
    val LOGIN_CREDENTIALS_FRAGMENT: FeaturesRepositoryKExternalSyntheticLambda12 =
        FeaturesRepositoryKExternalSyntheticLambda12(2)

    /**
     * TRANSFERS_REPOSITORY uses classId 3, so it lands in the else branch, and its callers receive
     * Unit rather than the call's result.
     */
    @JvmField
    val TRANSFERS_REPOSITORY: FeaturesRepositoryKExternalSyntheticLambda12 =
        FeaturesRepositoryKExternalSyntheticLambda12(3)
  }
}
