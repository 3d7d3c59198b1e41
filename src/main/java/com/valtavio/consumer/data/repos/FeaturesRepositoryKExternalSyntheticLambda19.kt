/*
 * Bundles four unrelated mappings behind one RxJava Function, picked by the integer given to the
 * constructor, and each companion instance fixes one choice. Cases 0 to 2 pass a list through or
 * start a network load, while the last case turns a device GUID into a recent-transfers request
 * for the signed-in user, wrapped in a Single.
 */
package com.valtavio.consumer.data.repos

import com.valtavio.consumer.features.authentication.SessionManager
import com.valtavio.consumer.features.giftcards.networking.PaymentMethodsRequest
import com.valtavio.consumer.features.registration.spicerequests.RegisterUserSocialRequest
import com.valtavio.consumer.features.transfer.networking.RecentUserTransfersRequest
import com.valtavio.consumer.networking.HttpHeadersPool
import com.valtavio.consumer.networking.NetworkRequest
import com.valtavio.consumer.utilities.Environment

import io.reactivex.functions.Function
import io.reactivex.internal.operators.single.SingleJust

// classId selects which of the merged lambda bodies apply() runs.
class FeaturesRepositoryKExternalSyntheticLambda19(@JvmField val classId: Int) : Function<Any, Any> {
    override fun apply(obj: Any): Any {
        when (this.classId) {
            0 -> {
                // Returns the input unchanged and checks only that it is a List; any other type
                // throws ClassCastException.
                return obj as List<*>
            }
            1 -> {
                return (obj as PaymentMethodsRequest).loadDataFromNetwork()
            }
            2 -> {
                return (obj as RegisterUserSocialRequest).loadDataFromNetwork()
            }
            else -> {
                // Any classId other than 0, 1 or 2 reaches this branch, so the input must be the
                // device GUID string.
                val deviceGuid = obj as String
                val apiUrl = Environment.getInstance().apiUrl
                val headers = HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(
                    RecentUserTransfersRequest.HTTP_METHOD,
                    deviceGuid
                )
                val params = NetworkRequest.Params(apiUrl, headers)
                // Reads the current user's GUID from the session; this throws NullPointerException
                // if the user value or its data is null.
                val guid: String = SessionManager.getInstance().user.value!!.data!!.guid
                val request = RecentUserTransfersRequest(params, guid)
                return SingleJust(request)
            }
        }
    }

    companion object {
        @JvmField
        val INSTANCE = FeaturesRepositoryKExternalSyntheticLambda19(0)

        @JvmField
        val PAYMENT_METHODS_REPOSITORY = FeaturesRepositoryKExternalSyntheticLambda19(1)

        @JvmField
        val LOGIN_CREDENTIALS_FRAGMENT = FeaturesRepositoryKExternalSyntheticLambda19(2)

        @JvmField
        val TRANSFERS_REPOSITORY = FeaturesRepositoryKExternalSyntheticLambda19(3)
    }
}
