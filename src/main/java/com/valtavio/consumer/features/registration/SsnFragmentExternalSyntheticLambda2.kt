/*
 * Runs loadDataFromNetwork on one of four request types chosen by classId, with one shared
 * instance per type in the companion object. classId 0 handles
 * GetUserEligibilityCheckStatusRequest, 1 ForgotPasswordRequest, 2 PaymentMethodsRequest, and any
 * other value MerchantGroupRequest.
 */
package com.valtavio.consumer.features.registration

import com.valtavio.consumer.features.authentication.spicerequests.ForgotPasswordRequest
import com.valtavio.consumer.features.giftcards.networking.PaymentMethodsRequest
import com.valtavio.consumer.features.merchants.networking.MerchantGroupRequest
import com.valtavio.consumer.features.registration.spicerequests.GetUserEligibilityCheckStatusRequest
import io.reactivex.functions.Function

class SsnFragmentExternalSyntheticLambda2(@JvmField val classId: Int) : Function<Any, Any?> {

    override fun apply(o: Any): Any? {
        val i = classId
        if (i == 0) {
            return (o as GetUserEligibilityCheckStatusRequest).loadDataFromNetwork()
        }
        if (i == 1) {
            return (o as ForgotPasswordRequest).loadDataFromNetwork()
        }
        // Any classId other than 0, 1 and 2 reaches this line, so the 3 of
        // INSTANCE_MERCHANTS_REPOSITORY runs a merchant group load; the input must have the type
        // its classId expects, or the cast throws.
        if (i != 2) {
            return (o as MerchantGroupRequest).loadDataFromNetwork()
        }
        val paymentMethodsRequest = o as PaymentMethodsRequest
        return paymentMethodsRequest.loadDataFromNetwork()
    }

    companion object {
        @JvmField
        val INSTANCE_FORGOT_PASSWORD_FRAGMENT = SsnFragmentExternalSyntheticLambda2(1)

        @JvmField
        val INSTANCE_PAYMENT_METHODS_REPOSITORY = SsnFragmentExternalSyntheticLambda2(2)

        @JvmField
        val INSTANCE_MERCHANTS_REPOSITORY = SsnFragmentExternalSyntheticLambda2(3)

        @JvmField
        val INSTANCE = SsnFragmentExternalSyntheticLambda2(0)
    }
}
