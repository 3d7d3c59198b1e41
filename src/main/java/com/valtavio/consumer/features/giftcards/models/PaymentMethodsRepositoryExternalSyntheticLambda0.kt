/*
 * One Rx Function class whose classId picks one of two behaviours, with a ready-made instance of
 * each in the companion. Id 0 repeats the reload step of PaymentMethodsRepository.unlinkCard:
 * given the unlink result, it posts loading and returns a new Observable of the card list. Any
 * other id treats the input as a UsStatesGetRequest and runs it synchronously.
 */
package com.valtavio.consumer.features.giftcards.models

import com.valtavio.consumer.common.extensions.toObservable
import com.valtavio.consumer.features.pushnotifications.PushNotificationRegistrationHelper
import com.valtavio.consumer.features.shared.spicerequests.lookups.UsStatesGetRequest
import com.valtavio.consumer.networking.NetworkResource

import io.reactivex.Observable
import io.reactivex.functions.Function

/**
 * Shared function instances: 0 reloads the payment methods after a card is unlinked,
 * 1 runs a [UsStatesGetRequest].
 */
class PaymentMethodsRepositoryExternalSyntheticLambda0(@JvmField val classId: Int) : Function<Any, Any> {

    override fun apply(obj: Any): Any {
        // Every id other than 0 falls to the UsStatesGetRequest branch.
        when (classId) {
            0 -> {
                // The cast only asserts that the input is the unlink Boolean, throwing
                // ClassCastException otherwise; the value itself is not used.
                obj as Boolean
                PaymentMethodsRepository.paymentMethodsLiveData?.postValue(NetworkResource.loading(null))
                // Returns an Observable rather than a list, so this instance only fits a flatMap.
                return PushNotificationRegistrationHelper.getUniqueInstallationId().toObservable().flatMap {
                    val getPaymentMethodsRequest = GetPaymentMethodsRequest(it)
                    getPaymentMethodsRequest.toObservable()
                }.map { listOfPaymentMethodsResponseObj ->
                    listOfPaymentMethodsResponseObj
                }.retryWhen { errors -> errors.flatMap { Observable.error<Any>(it) } }
            }
            else -> return (obj as UsStatesGetRequest).loadDataFromNetwork()
        }
    }

    companion object {
        @JvmField
        val INSTANCE = PaymentMethodsRepositoryExternalSyntheticLambda0(0)
        @JvmField
        val INSTANCE_LOAD_US_STATES = PaymentMethodsRepositoryExternalSyntheticLambda0(1)
    }
}
