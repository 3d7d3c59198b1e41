/*
 * Drives a gift card details screen from one merchant group guid. Setting the guid asks the
 * merchants repository to load that group, and starts a new subscription to the repository's gift
 * card stream. Each new guid disposes the previous subscription first. deleteGiftCard and
 * getBalance need a guid to be set already. onCleared detaches the guid source from both mediators
 * and disposes the last subscription.
 */
package com.valtavio.consumer.features.giftcards.viewmodels

import android.util.ArrayMap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.valtavio.consumer.features.giftcards.models.GiftCard
import com.valtavio.consumer.features.giftcards.models.GiftCardsRepository
import com.valtavio.consumer.features.merchants.models.MerchantGroup
import com.valtavio.consumer.features.merchants.models.MerchantsRepository
import com.valtavio.consumer.networking.NetworkResource
import io.reactivex.observers.DisposableObserver

class GiftCardDetailsViewModel : ViewModel() {
  companion object {
    const val TAG = "GiftCardDetailsVM"
  }

  val merchantsRepository = MerchantsRepository
  val giftCardsRepository = GiftCardsRepository
  private var merchantGroupGuidLiveData = MutableLiveData<String>()
  private var merchantGroupLiveData = MediatorLiveData<NetworkResource<MerchantGroup>>()
  lateinit var giftCardsLiveData: MediatorLiveData<NetworkResource<List<GiftCard>>>
  var giftCardsObserver: DisposableObserver<ArrayMap<String, NetworkResource<List<GiftCard>>>>? = null

  init {
    // This replaces the mediator built above with the repository's own instance, so the source
    // added next is attached to a repository-held object and must be removed again in onCleared.
    merchantGroupLiveData = merchantsRepository.merchantGroup
    merchantGroupLiveData.addSource(merchantGroupGuidLiveData, Observer {
      merchantsRepository.getMerchantGroup(it)
    })
    giftCardsLiveData = MediatorLiveData()
    giftCardsLiveData.addSource(merchantGroupGuidLiveData, Observer { merchantGroupGuid ->
      // Publishes this merchant group's gift cards and requests payment info for cards that lack it
      giftCardsObserver?.dispose()
      giftCardsObserver = GiftCardDetailsViewModelObserver(this, merchantGroupGuid)
      giftCardsRepository.getGiftCards(merchantGroupGuid).subscribe(giftCardsObserver!!)
    })
  }

  val merchantGroup: MutableLiveData<NetworkResource<MerchantGroup>> get() = merchantGroupLiveData

  val giftCards: LiveData<NetworkResource<List<GiftCard>>> get() = giftCardsLiveData

  val merchantGroupGuid: MutableLiveData<String> get() = merchantGroupGuidLiveData

  fun deleteGiftCard(giftCardGuid: String) {
    // Throws NullPointerException if setMerchantGroupGuid has not run yet.
    giftCardsRepository.deleteGiftCard(merchantGroupGuidLiveData.value!!, giftCardGuid)
  }

  fun setMerchantGroupGuid(merchantGroupGuid: String) {
    merchantGroupGuidLiveData.value = merchantGroupGuid
  }

  fun getBalance(giftCardGuid: String) {
    giftCardsRepository.getBalance(merchantGroupGuidLiveData.value!!, giftCardGuid)
  }

  override fun onCleared() {
    // Without this, the repository-held mediator would keep observing this ViewModel's guid
    // LiveData after the ViewModel is cleared.
    merchantGroupLiveData.removeSource(merchantGroupGuidLiveData)
    giftCardsLiveData.removeSource(merchantGroupGuidLiveData)
    giftCardsObserver?.dispose()
  }

}
