/*
 * Keeps the state of a gift card purchase screen: the merchant group, the chosen payment method,
 * the group's gift card config, the purchase result and whether cards already exist for the group.
 * Most values are LiveData created lazily into nullable backing fields, while the repositories do
 * the loading and buying. setMerchantGroupGuid is expected before getGiftCardConfig and
 * showExistingCardsButton, and getGiftCardConfig must have delivered data before buyGiftCard.
 */
package com.valtavio.consumer.features.giftcards.viewmodels

import android.util.ArrayMap

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.valtavio.consumer.data.repos.FeaturesRepositoryK
import com.valtavio.consumer.data.repos.getLoggedInUser
import com.valtavio.consumer.data.repos.getNonNullLiveValue
import com.valtavio.consumer.features.giftcards.models.GiftCard
import com.valtavio.consumer.features.giftcards.models.GiftCardConfig
import com.valtavio.consumer.features.giftcards.models.GiftCardPurchaseOrder
import com.valtavio.consumer.features.giftcards.models.GiftCardPurchaseResponse
import com.valtavio.consumer.features.giftcards.models.GiftCardsRepository
import com.valtavio.consumer.features.giftcards.models.PaymentMethodsRepository
import com.valtavio.consumer.features.linkedcards.models.LinkedCard
import com.valtavio.consumer.features.users.models.User
import com.valtavio.consumer.networking.NetworkResource
import com.valtavio.consumer.networking.NetworkStatus
import com.valtavio.consumer.utilities.Utils

import io.reactivex.observers.DisposableObserver

import java.math.BigDecimal

import timber.log.Timber

class BuyGiftCardViewModel : ViewModel() {
    //
    //  Repositories
    //
    private val giftCardsRepository = GiftCardsRepository
    /**
     * Both repositories are shared object instances, so any data they hold outlives this
     * ViewModel.
     */
    private val paymentMethodsRepository = PaymentMethodsRepository

    //
    // Backing properties
    //
    private var merchantGroupGuidLiveData: MutableLiveData<String>? = null
    private var selectedPaymentMethodLiveData: MutableLiveData<LinkedCard>? = null
    private var paymentMethodsLiveData: MutableLiveData<NetworkResource<List<LinkedCard>>>? = null
    private var giftCardConfigLiveData: LiveData<NetworkResource<GiftCardConfig>>? = null
    private var giftCardPurchaseResponseLiveData
            : MutableLiveData<NetworkResource<GiftCardPurchaseResponse>>? = null
    private var showExistingCardsButtonLiveData: MutableLiveData<Boolean>? = null
    private var giftCardsObserver
            : DisposableObserver<ArrayMap<String, NetworkResource<List<GiftCard>>>>? = null

    /**
     * Forwards the repository's own LiveData instead of a field held here.
     */
    val unlinkExpiredCardStatus = paymentMethodsRepository.unlinkCardSuccessLiveData


    /**
     * The !! chain throws when no logged-in user data exists, when getGiftCardConfig was never
     * called or its data has not arrived, or when the payment method LiveData was never created. A
     * selection LiveData that was created but never set is passed on as null.
     */
    fun buyGiftCard(amount: BigDecimal) {
        val userGuid =
            ((FeaturesRepositoryK.getLoggedInUser() as NetworkResource<*>).data!! as User).guid
        val lineItemUid = Utils.generateUUID()
        val giftCardConfig = giftCardConfigLiveData!!.value!!.data!!
        val selectedPaymentMethod = selectedPaymentMethodLiveData!!.value
        val purchaseOrder = GiftCardPurchaseOrder(
            userGuid,
            lineItemUid,
            giftCardConfig,
            selectedPaymentMethod,
            amount
        )
        giftCardsRepository.buyGiftCard(purchaseOrder)
    }

    /**
     * Requests the config anew on every call and replaces the stored LiveData, which buyGiftCard
     * later reads.
     */
    fun getGiftCardConfig(): LiveData<NetworkResource<GiftCardConfig>> {
        giftCardConfigLiveData = giftCardsRepository.getGiftCardConfig(
            merchantGroupGuidLiveData.getNonNullLiveValue()
        )
        return giftCardConfigLiveData!!
    }

    fun getGiftCardPurchaseResponse()
            : MutableLiveData<NetworkResource<GiftCardPurchaseResponse>> {
        if (giftCardPurchaseResponseLiveData == null) {
            giftCardPurchaseResponseLiveData = giftCardsRepository.getGiftCardPurchaseResponse()
        }
        return giftCardPurchaseResponseLiveData!!
    }

    fun getPaymentMethods(): LiveData<NetworkResource<List<LinkedCard>>> {
        if (paymentMethodsLiveData == null) {
            paymentMethodsLiveData = paymentMethodsRepository.getPaymentMethods()
        }
        return paymentMethodsRepository.getPaymentMethods()
    }

    fun getSelectedPaymentMethod(): LiveData<LinkedCard> {
        // Created on first access so the screen can observe before any choice is made;
        // setSelectedPaymentMethod writes into this same instance.
        if (selectedPaymentMethodLiveData == null) {
            selectedPaymentMethodLiveData = MutableLiveData()
        }
        return selectedPaymentMethodLiveData!!
    }

    /**
     * The repository outlives this ViewModel, so its latest purchase data is cleared here, and
     * disposing the observer stops further onNext calls.
     */
    override fun onCleared() {
        giftCardsRepository.clearMostRecentPurchaseData()
        giftCardsObserver?.dispose()
    }

    fun setMerchantGroupGuid(merchantGroupGuid: String) {
        if (merchantGroupGuidLiveData == null) {
            merchantGroupGuidLiveData = MutableLiveData()
        }
        // Setting value must happen on the main thread, unlike the postValue calls below.
        merchantGroupGuidLiveData!!.value = merchantGroupGuid
    }

    fun setSelectedPaymentMethod(paymentMethod: LinkedCard) {
        if (selectedPaymentMethodLiveData == null) {
            selectedPaymentMethodLiveData = MutableLiveData()
        }
        selectedPaymentMethodLiveData!!.value = paymentMethod
    }

    /**
     * Observes gift cards in the repository and communicates whether the user already has
     * gift cards for this merchant group.
     * @return whether to show the existing gift cards button
     */
    fun showExistingCardsButton(): LiveData<Boolean> {
        // Only the first call builds the observer and subscribes; later calls return the same
        // LiveData.
        if (showExistingCardsButtonLiveData == null) {
            showExistingCardsButtonLiveData = MutableLiveData()
            giftCardsObserver = object : DisposableObserver<ArrayMap<String, NetworkResource<List<GiftCard>>>>() {
                override fun onComplete() = Unit
                override fun onError(e: Throwable) = Timber.e(e)
                override fun onNext(giftCards: ArrayMap<String, NetworkResource<List<GiftCard>>>) {
                    // Each emission maps merchant group GUIDs to load results. Only a SUCCESS
                    // entry for the current group changes the button, so loading or failed entries
                    // keep the last posted value.
                    if (giftCards[merchantGroupGuidLiveData!!.value!!]?.status ==
                        NetworkStatus.SUCCESS) {

                        // A null list counts as empty, so it posts false.
                        val cards = giftCards[merchantGroupGuidLiveData!!.value!!]?.data
                            ?: mutableListOf()

                        if (cards.size > 0) {
                            // postValue accepts calls from whatever thread the observable emits
                            // on.
                            showExistingCardsButtonLiveData?.postValue(true)
                        } else {
                            showExistingCardsButtonLiveData?.postValue(false)
                        }
                    }
                }
            }
            val giftCardsObservable = giftCardsRepository.getGiftCards(
                merchantGroupGuidLiveData.getNonNullLiveValue()
            )
            giftCardsObservable.subscribe(giftCardsObserver!!)
        }
        return showExistingCardsButtonLiveData!!
    }

    fun unlinkExpiredCard(expiredCardGuid: String) {
        paymentMethodsRepository.unlinkCard(expiredCardGuid)
    }

    companion object {
        const val TAG = "BuyGiftCardVM"
    }
}
