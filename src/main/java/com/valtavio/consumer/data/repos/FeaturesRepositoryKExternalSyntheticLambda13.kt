/*
 * Three preset mapping functions chosen by classId: unwrap features from a Features, return
 * LoginRequest.loadDataFromNetwork's result, or pass a list through unchanged.
 */
package com.valtavio.consumer.data.repos

import com.valtavio.consumer.data.models.Features
import com.valtavio.consumer.features.authentication.networking.LoginRequest

import io.reactivex.functions.Function

// Shared function object; classId selects which body apply() runs.
class FeaturesRepositoryKExternalSyntheticLambda13(val classId: Int) : Function<Any, Any> {
  override fun apply(input: Any): Any {
    when (classId) {
      0 -> return (input as Features).features
      1 -> return (input as LoginRequest).loadDataFromNetwork()
      else -> return input as List<*>
    }
  }

  companion object {
    @JvmField
    val INSTANCE: FeaturesRepositoryKExternalSyntheticLambda13 =
        FeaturesRepositoryKExternalSyntheticLambda13(0)

    @JvmField
    val SESSION_MANAGER: FeaturesRepositoryKExternalSyntheticLambda13 =
        FeaturesRepositoryKExternalSyntheticLambda13(1)

    /**
     * MERCHANTS_REPOSITORY has classId 2, which only the else branch catches; the list cast does
     * not check element types, so a wrong element type fails later, where the elements are read.
     */
    @JvmField
    val MERCHANTS_REPOSITORY: FeaturesRepositoryKExternalSyntheticLambda13 =
        FeaturesRepositoryKExternalSyntheticLambda13(2)
  }
}
