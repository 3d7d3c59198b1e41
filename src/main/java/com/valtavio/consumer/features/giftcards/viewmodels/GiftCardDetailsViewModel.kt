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
import timber.log.Timber

class GiftCardDetailsViewModel : ViewModel() {
  companion object {
    const val TAG = "GiftCardDetailsVM"
  }

  private val merchantsRepository = MerchantsRepository
  private val giftCardsRepository = GiftCardsRepository
  private var merchantGroupGuidLiveData = MutableLiveData<String>()
  private var merchantGroupLiveData = MediatorLiveData<NetworkResource<MerchantGroup>>()
  private lateinit var giftCardsLiveData: MediatorLiveData<NetworkResource<List<GiftCard>>>
  private lateinit var giftCardsObserver: DisposableObserver<ArrayMap<String, NetworkResource<List<GiftCard>>>>

  init {
    merchantGroupLiveData = merchantsRepository.getMerchantGroup()
    // MediatorLiveData listens to its sources only while it has active observers, so a guid change
    // starts a load only while the UI observes this group.
    merchantGroupLiveData.addSource(merchantGroupGuidLiveData, Observer {
      merchantsRepository.getMerchantGroup(it)
    })
    giftCardsLiveData = MediatorLiveData()
    giftCardsLiveData.addSource(merchantGroupGuidLiveData, Observer { merchantGroupGuid ->
      // Publishes this merchant group's gift cards and requests payment info for cards that lack it
      giftCardsObserver = object : DisposableObserver<ArrayMap<String, NetworkResource<List<GiftCard>>>>() {

        override fun onComplete() {
        }

        override fun onNext(t: ArrayMap<String, NetworkResource<List<GiftCard>>>) {
          // Only the current group's entry is published; a missing key posts null. postValue is
          // used because onNext may run off the main thread.
          giftCardsLiveData.postValue(t[merchantGroupGuid])
          t[merchantGroupGuid]?.data?.forEach { giftCard ->
            if (giftCard.paymentInfo == null) {
              giftCardsRepository.getPaymentInfo(giftCard.guid)
            }
          }
        }

        override fun onError(e: Throwable) {
          Timber.e(e)
        }

      }
      // Subscribes before requesting, so the observer is in place when the request's result is
      // emitted.
      giftCardsRepository.getGiftCardsObservable()?.subscribe(giftCardsObserver)
      giftCardsRepository.getGiftCards(merchantGroupGuid)
    })
  }

  fun getMerchantGroup(): MutableLiveData<NetworkResource<MerchantGroup>> = merchantGroupLiveData

  fun getGiftCards(): LiveData<NetworkResource<List<GiftCard>>> = giftCardsLiveData

  fun getMerchantGroupGuid(): MutableLiveData<String> = merchantGroupGuidLiveData

  fun deleteGiftCard(giftCardGuid: String) {
    // Throws if called before setMerchantGroupGuid has given the guid a value.
    giftCardsRepository.deleteGiftCard(merchantGroupGuidLiveData.value!!, giftCardGuid)
  }

  fun setMerchantGroupGuid(merchantGroupGuid: String) {
    // setValue must be called on the main thread.
    merchantGroupGuidLiveData.value = merchantGroupGuid
  }

  fun getBalance(giftCardGuid: String) {
    // Throws if called before setMerchantGroupGuid has given the guid a value.
    giftCardsRepository.getBalance(merchantGroupGuidLiveData.value!!, giftCardGuid)
  }

  /**
   * Stops guid changes from starting loads once this ViewModel is cleared.
   */
  override fun onCleared() {
    merchantGroupLiveData.removeSource(merchantGroupGuidLiveData)
    giftCardsLiveData.removeSource(merchantGroupGuidLiveData)
  }

}
