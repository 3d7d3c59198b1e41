/*
 * Loads a merchant group and its gift cards from one merchant group guid. Setting the guid feeds
 * two mediators. The first is owned by the repository and asks it to fetch the group. The second
 * is local: it swaps in a new MerchantGroupGiftCardsObserver and subscribes it to the gift card
 * stream. Both requests start at the same time, unlike MerchantDetailsViewModel, which waits for
 * the merchant.
 */
package com.valtavio.consumer.features.merchants.viewmodels

import android.util.ArrayMap

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.valtavio.consumer.features.giftcards.models.GiftCard
import com.valtavio.consumer.features.giftcards.models.GiftCardsRepository
import com.valtavio.consumer.features.merchants.models.MerchantGroup
import com.valtavio.consumer.features.merchants.models.MerchantsRepository
import com.valtavio.consumer.networking.NetworkResource

import io.reactivex.observers.DisposableObserver

class MerchantGroupDetailsViewModel : ViewModel() {

    val merchantsRepository = MerchantsRepository
    val giftCardsRepository = GiftCardsRepository

    private val merchantGroupGuidLiveData = MutableLiveData<String>()
    /**
     * Taken from the repository rather than created here. This view model attaches its guid as a
     * source and detaches it in onCleared.
     */
    private val merchantGroupLiveData: MediatorLiveData<NetworkResource<MerchantGroup>>? = merchantsRepository.merchantGroup
    internal val giftCardsLiveData: MediatorLiveData<NetworkResource<List<GiftCard>>>? = MediatorLiveData<NetworkResource<List<GiftCard>>>()
    var giftCardsObserver: DisposableObserver<ArrayMap<String, NetworkResource<List<GiftCard>>>>? = null

    init {
        merchantGroupLiveData!!.addSource(merchantGroupGuidLiveData) {
            // The return value is discarded. merchantGroup exposes only what reaches the
            // repository's merchantGroup mediator.
            merchantsRepository.getMerchantGroup(it)
        }
        giftCardsLiveData!!.addSource(merchantGroupGuidLiveData) {
            // Disposes the previous subscription so an older guid cannot post after a newer one.
            giftCardsObserver?.dispose()
            giftCardsObserver = MerchantGroupGiftCardsObserver(this, it)
            giftCardsRepository.getGiftCards(it).subscribe(giftCardsObserver!!)
        }
    }

    val merchantGroupGuid: MutableLiveData<String>
        get() = merchantGroupGuidLiveData
    /**
     * Exposed as MutableLiveData over the repository-owned mediator, so a value set here is
     * visible wherever that mediator is observed.
     */
    val merchantGroup: MutableLiveData<NetworkResource<MerchantGroup>>
        get() = merchantGroupLiveData!!
    val giftCards: LiveData<NetworkResource<List<GiftCard>>>
        get() = giftCardsLiveData!!

    override fun onCleared() {
        // Detaching releases the repository-owned mediator's hold on this view model's guid
        // LiveData.
        merchantGroupLiveData?.removeSource(merchantGroupGuidLiveData)
        giftCardsObserver?.dispose()
    }

    fun setMerchantGroupGuid(merchantGroupGuid: String) {
        merchantGroupGuidLiveData.value = merchantGroupGuid
    }
}
