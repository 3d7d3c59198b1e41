/*
 * Holds a process-wide LiveData of the user's linked cards and refreshes it from the network with
 * RxJava. Each load gets the unique installation id from PushNotificationRegistrationHelper,
 * builds an authenticated request with it and runs on the io scheduler; results are handed to
 * MerchantsRepositoryLambda1.paymentMethodsConsumer on the main thread, while errors are posted as
 * NetworkResource.error. Unlinking a card posts its Boolean outcome to a separate LiveData and
 * then reloads the list. The card LiveData exists only after getPaymentMethods, and
 * clearLoggedInUserData drops it.
 */
package com.valtavio.consumer.features.giftcards.models

import android.annotation.SuppressLint

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.valtavio.consumer.common.extensions.toDeferedObservable
import com.valtavio.consumer.common.extensions.toObservable
import com.valtavio.consumer.features.giftcards.networking.PaymentMethodsRequest
import com.valtavio.consumer.features.linkedcards.models.LinkedCard
import com.valtavio.consumer.features.linkedcards.models.LinkedCardList
import com.valtavio.consumer.features.merchants.models.MerchantsRepositoryLambda1
import com.valtavio.consumer.features.pushnotifications.PushNotificationRegistrationHelper
import com.valtavio.consumer.networking.HttpHeadersPool
import com.valtavio.consumer.networking.NetworkRequest
import com.valtavio.consumer.networking.NetworkResource
import com.valtavio.consumer.utilities.Environment

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object PaymentMethodsRepository {

    const val TAG = "PaymentMethodsRepo"
    @JvmField
    var paymentMethodsLiveData: MutableLiveData<NetworkResource<List<LinkedCard>>>? = null
    /**
     * Exposed as read-only LiveData but created as MutableLiveData, which is what lets
     * postUnlinkCardSuccess cast it and post.
     */
    @JvmField
    val unlinkCardSuccessLiveData: LiveData<Boolean> = MutableLiveData()

    fun getUnlinkCardSuccessLiveData(): LiveData<Boolean> {
        return unlinkCardSuccessLiveData
    }

    private fun postUnlinkCardSuccess(success: Boolean) {
        (unlinkCardSuccessLiveData as MutableLiveData<Boolean>).postValue(success)
    }

    /**
     * Get the cached payment methods and reload them
     */
    @SuppressLint("CheckResult")
    fun getPaymentMethods(): MutableLiveData<NetworkResource<List<LinkedCard>>> {
        // Created lazily and again after clearLoggedInUserData, so callers after a logout get a
        // new instance while old observers keep the dropped one.
        if (paymentMethodsLiveData == null) {
            paymentMethodsLiveData = MutableLiveData()
        }

        // Every call starts a fresh load even when a cached list exists; the Disposable is
        // discarded, so the load cannot be cancelled.
        loadPaymentMethods()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(MerchantsRepositoryLambda1.paymentMethodsConsumer, {
                paymentMethodsLiveData?.postValue(NetworkResource.error(it, null))
            })

        return paymentMethodsLiveData!!
    }

    /**
     * Returns an Observable for results
     */
    fun loadPaymentMethods(): Observable<LinkedCardList> {
        // Runs when loadPaymentMethods is called, not on subscription, and posts loading with no
        // data; nothing is posted if getPaymentMethods has not yet created the LiveData.
        paymentMethodsLiveData?.postValue(NetworkResource.loading(null))
        // The installation id is flat-mapped into a payment methods request, which only hits the
        // network when the returned Observable is subscribed.
        val tokenObservable = PushNotificationRegistrationHelper.getUniqueInstallationId().toDeferedObservable()
        return tokenObservable.flatMap {
            val getPaymentMethodsRequest = GetPaymentMethodsRequest(it)
            getPaymentMethodsRequest.toObservable()
        }.map { listOfPaymentMethodsResponseObj ->
            listOfPaymentMethodsResponseObj
        }
    }

    @SuppressLint("CheckResult")
    fun unlinkCard(linkedCardGuid: String) {
        // Keeps the current card list as the loading data, so the cards stay available while the
        // unlink is in flight.
        paymentMethodsLiveData?.let {
            it.postValue(NetworkResource.loading(it.value?.data))
        }

        PushNotificationRegistrationHelper.getUniqueInstallationId().toObservable().flatMap {
            val request = UnlinkCardRequest(it, linkedCardGuid)
            request.toObservable()
        }.doOnError {
            postUnlinkCardSuccess(false)
        }.map {
            it
        }.flatMap {
            // The unlink response is posted as returned, so a false result still triggers the
            // reload.
            postUnlinkCardSuccess(it)
            // Reload the list after unlinking
            paymentMethodsLiveData?.postValue(NetworkResource.loading(null))
            // Same steps as loadPaymentMethods; retryWhen rethrows each error straight away, so it
            // adds no retries.
            PushNotificationRegistrationHelper.getUniqueInstallationId().toObservable().flatMap {
                val getPaymentMethodsRequest = GetPaymentMethodsRequest(it)
                getPaymentMethodsRequest.toObservable()
            }.map { listOfPaymentMethodsResponseObj ->
                listOfPaymentMethodsResponseObj
            }.retryWhen { errors -> errors.flatMap { Observable.error<Any>(it) } }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(MerchantsRepositoryLambda1.paymentMethodsConsumer, {
                paymentMethodsLiveData?.postValue(NetworkResource.error(it, null))
            })
    }

    /**
     * Only drops the reference: the unlink LiveData is untouched and old observers keep the last
     * value.
     */
    fun clearLoggedInUserData() {
        paymentMethodsLiveData = null
    }
}

/**
 * The payment methods request for this device, with the authenticated headers.
 */
internal fun GetPaymentMethodsRequest(deviceGuid: String) = PaymentMethodsRequest(NetworkRequest.Params(
    Environment.getInstance().apiUrl, HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(PaymentMethodsRequest.HTTP_METHOD, deviceGuid)))

/**
 * Headers are built for the HTTP method of the linkedcards UnlinkCardRequest, using the device id.
 */
internal fun UnlinkCardRequest(deviceGuid: String, linkedCardGuid: String) =
    com.valtavio.consumer.features.linkedcards.networking.UnlinkCardRequest(NetworkRequest.Params(Environment.getInstance().apiUrl,
        HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(com.valtavio.consumer.features.linkedcards.networking.UnlinkCardRequest.HTTP_METHOD, deviceGuid)), linkedCardGuid)

// Runs the request when subscribed.
internal fun <T> NetworkRequest<T>.toObservable(): Observable<T> = Observable.fromCallable { loadDataFromNetwork() }
