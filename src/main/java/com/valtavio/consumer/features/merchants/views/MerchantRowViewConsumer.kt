/*
 * Packs several RxJava callbacks into one Consumer whose behaviour is chosen by the classId given
 * when it is built; the companion holds one shared instance each for ids 0 to 3. Id 0 ignores its
 * value. Id 1, and any id other than 0, 1 and 2, treat the value as an error: they log it and post
 * an error resource to the rebate-totals or the linked-cards LiveData. Id 2 treats the value as a
 * gift card purchase order and sends it on a background thread with retries.
 */
package com.valtavio.consumer.features.merchants.views

import com.valtavio.consumer.common.extensions.toDeferedSingle
import com.valtavio.consumer.features.accounts.models.RebateTotalsRepository
import com.valtavio.consumer.features.giftcards.models.GiftCardPurchaseOrder
import com.valtavio.consumer.features.giftcards.models.GiftCardsRepository
import com.valtavio.consumer.features.linkedcards.models.LinkedCardsRepository
import com.valtavio.consumer.features.pushnotifications.PushNotificationRegistrationHelper
import com.valtavio.consumer.networking.NetworkResource
import com.valtavio.consumer.networking.NetworkingExceptionUtils
import com.valtavio.consumer.utilities.rxjava.RetryWithDelay
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class MerchantRowViewConsumer(private val classId: Int) : Consumer<Any> {

    /**
     * The value must be of the type the classId expects, a Throwable for 1 and 3 or a
     * GiftCardPurchaseOrder for 2, or the cast throws ClassCastException.
     */
    override fun accept(throwable: Any) {
        when (classId) {
            0 ->
                return
            1 -> {
                Timber.e(throwable as Throwable)
                // Only Exceptions are turned into an error resource; any other Throwable is logged
                // and nothing more.
                if (throwable is Exception) {
                    // Skipped when the LiveData is null; the two trailing nulls fill the other
                    // arguments of the error resource.
                    RebateTotalsRepository.rebateTotalsLiveData?.postValue(NetworkResource.error(
                        NetworkingExceptionUtils.convertExceptionToNetworkStatus(throwable)
                    , null, null))
                }
                return
            }
            2 -> {
                val order = throwable as GiftCardPurchaseOrder
                // Sent with this device's installation id; success is dropped, and a failure is
                // logged once the retries are used up.
                GiftCardsRepository
                    .postGiftCardPurchaseOrder(PushNotificationRegistrationHelper.getUniqueInstallationId().toDeferedSingle(), order)
                    .map { order }
                    // Up to 12 retries, 5 seconds apart
                    .retryWhen(RetryWithDelay(12, 5000))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ }, { Timber.e(it) }, Functions.EMPTY_ACTION, Functions.emptyConsumer())
            }
            else -> {
                Timber.e(throwable as Throwable)
                if (throwable is Exception) {
                    LinkedCardsRepository.linkedCardsLiveData?.postValue(NetworkResource.error(
                        NetworkingExceptionUtils.convertExceptionToNetworkStatus(throwable
                        ), null, null))
                }
                return
            }
        }
    }

    companion object {

        /**
         * Shared instances, so every caller of one id uses the same stateless object rather than
         * building a new one.
         */
        val unitConsumer: Consumer<Any> = MerchantRowViewConsumer(0)
        val rebateTotalsErrorConsumer: Consumer<Any> = MerchantRowViewConsumer(1)
        val giftCardOrderConsumer: Consumer<Any> = MerchantRowViewConsumer(2)
        val linkedCardsErrorConsumer: Consumer<Any> = MerchantRowViewConsumer(3)
    }
}
