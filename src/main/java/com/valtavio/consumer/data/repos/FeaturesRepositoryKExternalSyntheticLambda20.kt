/*
 * Maps a value by one of three rules chosen by classId. It either reads the feature list from a
 * Features model or starts the network load of a bank-verification or user request.
 */
package com.valtavio.consumer.data.repos

import com.valtavio.consumer.data.models.Features
import com.valtavio.consumer.features.linkedbank.networking.VerifyBankAccountRequest
import com.valtavio.consumer.features.users.UserRequest

import io.reactivex.functions.Function

// classId selects which of the merged lambda bodies apply() runs.
class FeaturesRepositoryKExternalSyntheticLambda20(@JvmField val classId: Int) : Function<Any, Any> {
    override fun apply(obj: Any): Any {
        when (this.classId) {
            0 -> {
                // A non-Features input throws ClassCastException.
                return (obj as Features).features
            }
            1 -> {
                return (obj as VerifyBankAccountRequest).getResponseFromNetwork()
            }
            else -> {
                // Every classId above 1 reaches this branch, so USERS_REPOSITORY expects a
                // UserRequest input.
                return (obj as UserRequest).loadDataFromNetwork()
            }
        }
    }

    companion object {
        @JvmField
        val INSTANCE = FeaturesRepositoryKExternalSyntheticLambda20(0)

        @JvmField
        val BANK_ACCOUNT_REPOSITORY = FeaturesRepositoryKExternalSyntheticLambda20(1)

        @JvmField
        val USERS_REPOSITORY = FeaturesRepositoryKExternalSyntheticLambda20(2)
    }
}
