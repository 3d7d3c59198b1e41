/*
 * Holds the app's gift card state in process-wide holders and fills them from the network.
 * LiveData holds the config and the latest purchase; BehaviorSubjects hold ArrayMaps keyed by
 * merchant group guid for cards and by gift card guid for payment info. Each load gets the
 * installation id, builds an authenticated request in flatMap, runs it in map on the io scheduler
 * and applies the result on the main thread. Handlers change the current map in place and emit
 * that same instance again. Many handlers dereference the card subject with !!, so getGiftCards
 * must create it before they run.
 */
package com.valtavio.consumer.features.giftcards.models

import android.annotation.SuppressLint
import android.text.TextUtils
import android.util.ArrayMap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.valtavio.consumer.common.extensions.toDeferedSingle
import com.valtavio.consumer.features.accounts.models.AccountsRepository
import com.valtavio.consumer.features.authentication.SessionManager
import com.valtavio.consumer.features.giftcards.networking.DeleteGiftCardRequest
import com.valtavio.consumer.features.giftcards.networking.GiftCardConfigRequest
import com.valtavio.consumer.features.giftcards.networking.GetGiftCardOrderStatusRequest
import com.valtavio.consumer.features.giftcards.networking.GetGiftCardPaymentInfoRequest as GiftCardPaymentInfoRequest
import com.valtavio.consumer.features.giftcards.networking.GiftCardBalanceRequest
import com.valtavio.consumer.features.giftcards.networking.GiftCardsRequest
import com.valtavio.consumer.features.giftcards.networking.PlaceGiftCardOrderRequest
import com.valtavio.consumer.features.merchants.views.MerchantRowViewConsumer
import com.valtavio.consumer.features.pushnotifications.PushNotificationRegistrationHelper
import com.valtavio.consumer.networking.HttpHeadersPool
import com.valtavio.consumer.networking.NetworkRequest
import com.valtavio.consumer.networking.NetworkResource
import com.valtavio.consumer.networking.NetworkStatus
import com.valtavio.consumer.networking.NetworkingExceptionUtils
import com.valtavio.consumer.utilities.Environment
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import timber.log.Timber

@Suppress("MemberVisibilityCanBePrivate")
object GiftCardsRepository {
    const val TAG = "GiftCardsRepository"

    @JvmField
    val accountsRepository = AccountsRepository
    @JvmField
    var giftCardPurchaseResponseLiveData: MutableLiveData<NetworkResource<GiftCardPurchaseResponse>>? = null
    @JvmField
    var giftCardsBehaviorSubject: BehaviorSubject<ArrayMap<String, NetworkResource<List<GiftCard>>>>? = null
    @JvmField
    var giftCardConfigLiveData: MutableLiveData<NetworkResource<GiftCardConfig>>? = null
    @JvmField
    var giftCardPaymentInfoBehaviorSubject: BehaviorSubject<ArrayMap<String, NetworkResource<GiftCard.PaymentInfo>>>? = null

    /**
     * Posts loading at once, then success or error. The loading state uses setValue, so this must
     * be called on the main thread. A later call for another group overwrites the shared holder.
     */
    fun getGiftCardConfig(merchantGroupGuid: String): LiveData<NetworkResource<GiftCardConfig>> {
        if (giftCardConfigLiveData == null) {
            giftCardConfigLiveData = MutableLiveData()
        }

        giftCardConfigLiveData?.value = NetworkResource.loading(null)

        PushNotificationRegistrationHelper.getUniqueInstallationId().toDeferedSingle()
            .flatMap(GiftCardConfigRequestFunction(merchantGroupGuid))
            .map(GiftCardConfigDataCleanUpFunction())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                result.merchantGroupGuid = merchantGroupGuid
                giftCardConfigLiveData?.postValue(NetworkResource.success(result))
            }, { error ->
                Timber.e(error)

                if (giftCardConfigLiveData != null) {
                    giftCardConfigLiveData!!.postValue(
                        NetworkResource.error(
                            NetworkingExceptionUtils.convertExceptionToNetworkStatus(error as Exception), null, null
                        )
                    )
                }
            })

        return giftCardConfigLiveData!!
    }

    /**
     * Only builds the authenticated request; the network call happens in the following map step.
     */
    private class GiftCardConfigRequestFunction(private val merchantGroupGuid: String) :
        Function<String, Single<GiftCardConfigRequest>> {
        override fun apply(s: String): Single<GiftCardConfigRequest> {
            val environment = Environment.getInstance()
            val httpHeaders = HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(GiftCardConfigRequest.HTTP_METHOD, s)
            val params = NetworkRequest.Params(environment.apiUrl, httpHeaders)
            val request = GiftCardConfigRequest(params, merchantGroupGuid)
            return Single.just(request)
        }
    }

    /**
     * Returns the network result synchronously, so it holds the io thread chosen by subscribeOn
     * until the load ends.
     */
    private class GiftCardConfigDataCleanUpFunction : Function<GiftCardConfigRequest, GiftCardConfig> {
        override fun apply(giftCardConfigRequest: GiftCardConfigRequest): GiftCardConfig {
            return giftCardConfigRequest.loadDataFromNetwork()
        }
    }

    /**
     * Creates the holder if needed but starts no request.
     */
    fun getGiftCardPurchaseResponse(): MutableLiveData<NetworkResource<GiftCardPurchaseResponse>> {
        if (giftCardPurchaseResponseLiveData == null) {
            giftCardPurchaseResponseLiveData = MutableLiveData()
        }

        return giftCardPurchaseResponseLiveData!!
    }

    /**
     * A later getGiftCards call builds a new subject and reloads every group, while subscribers to
     * the old subject stay attached to it. Config and payment info are kept.
     */
    fun clearLoggedInUserData() {
        giftCardsBehaviorSubject = null
        giftCardPurchaseResponseLiveData = null
    }

    /**
     * Only the purchase holder is dropped; card, config and payment info state stay.
     */
    fun clearMostRecentPurchaseData() {
        giftCardPurchaseResponseLiveData = null
    }

    /**
     * Loads every group only when it creates the subject. Later calls return the cached subject
     * without a request; refreshData is the way to reload.
     */
    @Suppress("LiftReturnOrAssignment")
    fun getGiftCards(): BehaviorSubject<ArrayMap<String, NetworkResource<List<GiftCard>>>> {
        if (giftCardsBehaviorSubject == null) {
            giftCardsBehaviorSubject = BehaviorSubject.create()
            // Seeded before the load so value is not null while it runs, since handlers read it
            // with !!.
            giftCardsBehaviorSubject?.onNext(ArrayMap())
            loadGiftCards()
        } else {
            return giftCardsBehaviorSubject!!
        }

        return giftCardsBehaviorSubject!!
    }

    /**
     * Creates and returns the holder without starting a request.
     */
    fun getPaymentInfo(): BehaviorSubject<ArrayMap<String, NetworkResource<GiftCard.PaymentInfo>>> {
        if (giftCardPaymentInfoBehaviorSubject == null) {
            giftCardPaymentInfoBehaviorSubject = BehaviorSubject.create()
            giftCardPaymentInfoBehaviorSubject!!.onNext(ArrayMap())
        }

        return giftCardPaymentInfoBehaviorSubject!!
    }

    /**
     * Reuses a cached successful entry by copying it onto the card, with no request. Otherwise it
     * fetches the info, stores it under giftCardGuid and copies it onto the card. No loading entry
     * is written first, so repeated calls made before a reply each start a request.
     */
    @Suppress("LiftReturnOrAssignment")
    fun getPaymentInfo(
        giftCardGuid: String
    ): BehaviorSubject<ArrayMap<String, NetworkResource<GiftCard.PaymentInfo>>> {
        if (giftCardPaymentInfoBehaviorSubject == null) {
            giftCardPaymentInfoBehaviorSubject = BehaviorSubject.create()
            giftCardPaymentInfoBehaviorSubject!!.onNext(ArrayMap())
        }

        // A loading entry, an error entry or no entry leads to a fetch. The cached path needs the
        // card subject and its value, which are read with !!.
        if (giftCardPaymentInfoBehaviorSubject!!.value!![giftCardGuid]?.status == NetworkStatus.SUCCESS) {
            var giftCards = giftCardsBehaviorSubject!!.value!!
            val paymentInfo = giftCardPaymentInfoBehaviorSubject!!.value!![giftCardGuid]?.data

            giftCards = setPaymentInfoOnGiftCard(giftCards, giftCardGuid, paymentInfo!!)
            giftCardsBehaviorSubject!!.onNext(giftCards)
        } else {
            PushNotificationRegistrationHelper.getUniqueInstallationId().toDeferedSingle()
                .flatMap(PaymentInfoRequestFunction(giftCardGuid))
                .map(PaymentInfoDataCleanUpFunction())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    val paymentInfo = giftCardPaymentInfoBehaviorSubject?.value
                    // Replaces whatever entry the guid had, such as an earlier error.
                    paymentInfo!![giftCardGuid] = NetworkResource.success(result)
                    giftCardPaymentInfoBehaviorSubject?.onNext(paymentInfo)

                    // The card subject must exist here too. The info is copied only into groups
                    // whose state is success.
                    var giftCards = giftCardsBehaviorSubject!!.value!!
                    giftCards = setPaymentInfoOnGiftCard(giftCards, giftCardGuid, result)
                    giftCardsBehaviorSubject!!.onNext(giftCards)
                }, { error ->
                    onErrorPaymentInfo(giftCardGuid, error)
                })
        }

        return giftCardPaymentInfoBehaviorSubject!!
    }

    /**
     * Sets paymentInfo on matching GiftCard objects in place and returns the same map. Only groups
     * in success state are searched, so cards held in a loading or error entry are untouched. A
     * guid present in two groups gets the info in both.
     */
    fun setPaymentInfoOnGiftCard(
        giftCards: ArrayMap<String, NetworkResource<List<GiftCard>>>,
        giftCardGuid: String,
        paymentInfo: GiftCard.PaymentInfo
    ): ArrayMap<String, NetworkResource<List<GiftCard>>> {
        for (resource in giftCards.values) {
            if (resource.status == NetworkStatus.SUCCESS) {
                var resourceData = resource.data
                // Null data counts as no cards, so nothing is set for that group.
                if (resourceData == null) {
                    resourceData = ArrayList()
                }

                for (giftCard in resourceData) {
                    if (giftCard.guid == giftCardGuid) {
                        giftCard.paymentInfo = paymentInfo
                    }
                }
            }
        }

        return giftCards
    }

    /**
     * Throwables other than Exception are only logged. An Exception is stored as an error entry
     * under the card's guid, replacing any earlier entry. The payment info subject is required,
     * since its value is read with !!.
     */
    private fun onErrorPaymentInfo(giftCardGuid: String, error: Throwable) {
        Timber.e(error)
        if (error is Exception) {
            val data = giftCardPaymentInfoBehaviorSubject?.value
            data!![giftCardGuid] = NetworkResource.error(
                NetworkingExceptionUtils.convertExceptionToNetworkStatus(error), null, null
            )

            giftCardPaymentInfoBehaviorSubject?.onNext(data)
        }
    }

    /**
     * Only builds the authenticated request for one card; the next map step runs it.
     */
    private class PaymentInfoRequestFunction(private val giftCardGuid: String) :
        Function<String, Single<out GiftCardPaymentInfoRequest>> {
        override fun apply(s: String): Single<out GiftCardPaymentInfoRequest> {
            val environment = Environment.getInstance()
            val httpHeaders = HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(GiftCardPaymentInfoRequest.HTTP_METHOD, s)
            val params = NetworkRequest.Params(environment.apiUrl, httpHeaders)
            val request = GiftCardPaymentInfoRequest(params, giftCardGuid)
            return Single.just(request)
        }
    }

    /**
     * Runs the request synchronously on the io thread.
     */
    private class PaymentInfoDataCleanUpFunction : Function<GiftCardPaymentInfoRequest, GiftCard.PaymentInfo> {
        override fun apply(giftCardsRequest: GiftCardPaymentInfoRequest): GiftCard.PaymentInfo {
            return giftCardsRequest.loadDataFromNetwork()
        }
    }

    /**
     * Updates the card's balance in its group's list and emits the map again. Failures are only
     * logged.
     */
    @SuppressLint("CheckResult")
    fun getBalance(merchantGroupGuid: String, giftCardGuid: String) {
        // Needs a logged-in user, read with !!. Without one the map step throws and the error
        // handler only logs it.
        PushNotificationRegistrationHelper.getUniqueInstallationId().toDeferedSingle()
            .map { GiftCardBalanceRequest(NetworkRequest.Params(Environment.getInstance().apiUrl,
                HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(GiftCardBalanceRequest.HTTP_METHOD, it)),
                SessionManager.getInstance().user.value!!.data!!.guid, giftCardGuid).loadDataFromNetwork() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ balanceUpdate ->
                val giftCards = giftCardsBehaviorSubject!!.value!!
                // Cards are updated in place. A group that is missing or has null data is skipped,
                // and the map is emitted either way.
                giftCards[merchantGroupGuid]?.data?.forEach { if (it.guid == giftCardGuid) it.updateBalance(balanceUpdate) }
                giftCardsBehaviorSubject!!.onNext(giftCards)
            }, { error -> Timber.e(error) })
    }

    /**
     * Reloads all groups without writing a loading state. The success handler reads the card
     * subject with !!, so the subject must already exist.
     */
    fun refreshData() {
        loadGiftCards()
    }

    /**
     * Posts loading, then on success hands the placed order to
     * MerchantRowViewConsumer.giftCardOrderConsumer. Nothing in this method posts a success value;
     * only failures reach the holder from here.
     */
    fun buyGiftCard(giftCardPurchaseOrder: GiftCardPurchaseOrder): LiveData<NetworkResource<GiftCardPurchaseResponse>> {
        if (giftCardPurchaseResponseLiveData == null) {
            giftCardPurchaseResponseLiveData = MutableLiveData()
        }

        // Uses setValue, so this method must be called on the main thread.
        giftCardPurchaseResponseLiveData?.value = NetworkResource.loading(null)
        PushNotificationRegistrationHelper.getUniqueInstallationId().toDeferedSingle()
            .flatMap(BuyGiftCardFunction(giftCardPurchaseOrder))
            .map(GiftCardPurchaseResponseDataCleanUpFunction())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(MerchantRowViewConsumer.giftCardOrderConsumer, Consumer { error ->
                Timber.e(error)
                if (giftCardPurchaseResponseLiveData != null) {
                    giftCardPurchaseResponseLiveData!!.postValue(
                        NetworkResource.error(
                            NetworkingExceptionUtils.convertExceptionToNetworkStatus(error as Exception), null, null
                        )
                    )
                }
            })

        return giftCardPurchaseResponseLiveData!!
    }

    /**
     * Only builds the authenticated place-order request; the next map step sends it.
     */
    private class BuyGiftCardFunction(private val order: GiftCardPurchaseOrder) :
        Function<String, Single<PlaceGiftCardOrderRequest>> {
        override fun apply(installationId: String): Single<PlaceGiftCardOrderRequest> {
            val environment = Environment.getInstance()
            val httpHeaders = HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(
                PlaceGiftCardOrderRequest.HTTP_METHOD, installationId
            )
            val params = NetworkRequest.Params(
                environment.apiUrl,
                httpHeaders
            )
            val request = PlaceGiftCardOrderRequest(params, order)
            return Single.just(request)
        }
    }

    /**
     * Places the order and passes it on, so its status can be polled.
     */
    private class GiftCardPurchaseResponseDataCleanUpFunction :
        Function<PlaceGiftCardOrderRequest, GiftCardPurchaseOrder> {
        override fun apply(placeGiftCardOrderRequest: PlaceGiftCardOrderRequest): GiftCardPurchaseOrder {
            // The value returned by the load is not used; the order is read back from the request
            // object instead.
            placeGiftCardOrderRequest.loadDataFromNetwork()
            return placeGiftCardOrderRequest.giftCardPurchaseOrder
        }
    }

    /**
     * Loads the order's status once and posts it as the purchase response. While the status is
     * unknown GiftCardOrderFunction throws, so callers retry this. Once the card is made, its
     * merchant group's cards are reloaded first, so the details screen the response opens finds it.
     */
    fun postGiftCardPurchaseOrder(installationId: Single<String>, order: GiftCardPurchaseOrder): Observable<GiftCardPurchaseResponse> {
        return installationId
            .map {
                // classId 1 selects the status branch. It runs synchronously on the thread this
                // Single is subscribed on and throws while the status is unknown.
                val response = GiftCardOrderFunction(order, 1).apply(GetGiftCardOrderStatusRequest(NetworkRequest.Params(Environment.getInstance().apiUrl,
                    HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(GetGiftCardOrderStatusRequest.HTTP_METHOD, it)), order)) as GiftCardPurchaseResponse
                // The group is reloaded only when the response carries a card guid.
                if (!TextUtils.isEmpty(response.giftCardGuid)) {
                    // Resolves to this object's private GiftCardsRequestFunction and fetches only
                    // the order's group. blockingGet and the load both run on the current thread
                    // before the response is returned.
                    val giftCardList = GiftCardsDataCleanUpFunction().apply(GiftCardsRequestFunction(order.merchantGroupGuid).apply(it).blockingGet())
                    // The map is only changed on the main thread; this is queued there before the response below.
                    AndroidSchedulers.mainThread().scheduleDirect { if (giftCardsBehaviorSubject != null) consumeGiftCardsResponse(order.merchantGroupGuid).accept(giftCardList) }
                }
                // doOnSuccess then posts this response, and postValue may be called from this
                // background thread.
                response
            }
            .doOnSuccess { giftCardPurchaseResponseLiveData?.postValue(NetworkResource.success(it)) }
            .toObservable()
    }

    /**
     * On success the card is removed from its merchant group's list in the gift card map. On
     * failure the error is recorded under merchantGroupGuid in the gift card map.
     */
    fun deleteGiftCard(merchantGroupGuid: String, giftCardGuid: String) {
        // Unlike getGiftCards(merchantGroupGuid), no loading entry is written before the request.
        PushNotificationRegistrationHelper.getUniqueInstallationId().toDeferedSingle()
            .flatMap(DeleteGiftCardFunction(giftCardGuid))
            .map(DeleteGiftCardDataCleanUpFunction())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(consumeDeleteGiftCardResponse(merchantGroupGuid, giftCardGuid), consumeDeleteGiftCardError(merchantGroupGuid))
    }

    /**
     * Only builds the authenticated delete request; the next map step sends it.
     */
    private class DeleteGiftCardFunction(private val giftCardGuid: String) :
        Function<String, Single<DeleteGiftCardRequest>> {
        override fun apply(installationId: String): Single<DeleteGiftCardRequest> {
            val environment = Environment.getInstance()
            val httpHeaders = HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(
                DeleteGiftCardRequest.HTTP_METHOD, installationId
            )
            val params = NetworkRequest.Params(
                environment.apiUrl,
                httpHeaders
            )
            val request = DeleteGiftCardRequest(params, giftCardGuid)
            return Single.just(request)
        }
    }

    /**
     * Runs the delete synchronously on the io thread.
     */
    private class DeleteGiftCardDataCleanUpFunction : Function<DeleteGiftCardRequest, Boolean> {
        override fun apply(deleteGiftCardRequest: DeleteGiftCardRequest): Boolean {
            return deleteGiftCardRequest.loadDataFromNetwork()
        }
    }

    /**
     * The returned Boolean is not inspected, so any request that completes without error removes
     * the card locally. Requires the gift card map to be loaded.
     */
    private fun consumeDeleteGiftCardResponse(merchantGroupGuid: String, giftCardGuid: String): Consumer<Boolean> {
        return Consumer { success ->
            if (!TextUtils.isEmpty(giftCardGuid)) {
                // value is read with !!, so the card subject and its seeded map must exist.
                val groupedGiftCards = giftCardsBehaviorSubject!!.value!!
                // toMutableList makes a copy, so the list object in earlier emissions is
                // untouched. A missing group gives an empty list.
                val giftCards = groupedGiftCards[merchantGroupGuid]?.data.orEmpty().toMutableList()

                // Walks backwards so removeAt does not shift entries not yet visited. Every card
                // with the guid is removed.
                var i = giftCards.size - 1
                while (i >= 0) {
                    if (giftCardGuid == giftCards[i].guid) {
                        giftCards.removeAt(i)
                    }
                    i--
                }

                // The group becomes a success entry whatever its earlier state, and it is added if
                // it was missing.
                groupedGiftCards[merchantGroupGuid] = NetworkResource.success(giftCards)
                giftCardsBehaviorSubject!!.onNext(groupedGiftCards)
            }

        }
    }

    /**
     * Throwables other than Exception are only logged.
     */
    private fun consumeDeleteGiftCardError(merchantGroupGuid: String): Consumer<Throwable> {
        return Consumer { error ->
            Timber.e(error)
            if (error is Exception) {
                var giftCards = giftCardsBehaviorSubject?.value
                // A fresh map is used when the subject has no value. When the subject itself is
                // null, the entry is never emitted.
                if (giftCards == null) {
                    giftCards = ArrayMap()
                }
                // The group's cards become an empty list inside the error entry.
                giftCards[merchantGroupGuid] = NetworkResource.error(
                    NetworkingExceptionUtils.convertExceptionToNetworkStatus(error), null, ArrayList()
                )
                giftCardsBehaviorSubject?.onNext(giftCards)
            }
        }
    }

    /**
     * Fetches all groups in one request and replaces the whole map. On failure each group already
     * in the map is marked as an error, keeping its cards, and the subject stays open for later loads.
     */
    @SuppressLint("CheckResult")
    fun loadGiftCards() {
        // The private request function is built with no merchant group guid.
        // GiftCardsGroupFunction only narrows the type before the consumer groups the cards.
        PushNotificationRegistrationHelper.getUniqueInstallationId().toDeferedSingle()
            .flatMap(GiftCardsRequestFunction())
            .map(GiftCardsDataCleanUpFunction())
            .map(GiftCardsGroupFunction())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(consumeGiftCardsResponse(), consumeGiftCardsError())
    }

    /**
     * Loads a group only when its key is missing. A group already present, in any state including
     * error, is returned as it is without a new request.
     */
    fun getGiftCards(merchantGroupGuid: String): BehaviorSubject<ArrayMap<String, NetworkResource<List<GiftCard>>>> {
        if (giftCardsBehaviorSubject == null) {
            giftCardsBehaviorSubject = BehaviorSubject.create()
            giftCardsBehaviorSubject!!.onNext(ArrayMap())
        }

        if (giftCardsBehaviorSubject!!.value != null && !giftCardsBehaviorSubject!!.value!!
                .containsKey(merchantGroupGuid)
        ) {
            val giftCards = giftCardsBehaviorSubject!!.value
            // The loading entry is written before the request. A second call for this group while
            // it loads finds the key and starts nothing.
            giftCards!![merchantGroupGuid] = NetworkResource.loading(ArrayList())
            giftCardsBehaviorSubject!!.onNext(giftCards)

            PushNotificationRegistrationHelper.getUniqueInstallationId().toDeferedSingle()
                .flatMap(GiftCardsRequestFunction(merchantGroupGuid))
                .map(GiftCardsDataCleanUpFunction())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumeGiftCardsResponse(merchantGroupGuid), consumeGiftCardsError(merchantGroupGuid))
        }

        return giftCardsBehaviorSubject!!
    }

    /**
     * A null merchantGroupGuid is the all-groups form that loadGiftCards uses.
     */
    private class GiftCardsRequestFunction(private val merchantGroupGuid: String? = null) :
        Function<String, Single<out GiftCardsRequest>> {
        override fun apply(installationId: String): Single<out GiftCardsRequest> {
            val environment = Environment.getInstance()
            val httpHeaders = HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(
                GiftCardsRequest.HTTP_METHOD, installationId
            )
            val params = NetworkRequest.Params(environment.apiUrl, httpHeaders)
            val request = GiftCardsRequest(params, merchantGroupGuid)
            return Single.just(request)
        }
    }

    private class GiftCardsDataCleanUpFunction : Function<GiftCardsRequest, GiftCardList> {
        override fun apply(giftCardsRequest: GiftCardsRequest): GiftCardList {
            return giftCardsRequest.loadDataFromNetwork()
        }
    }

    /**
     * Passes the same object on, only typed as List<GiftCard>.
     */
    private class GiftCardsGroupFunction : Function<GiftCardList, List<GiftCard>> {
        override fun apply(giftCardList: GiftCardList): List<GiftCard> {
            return giftCardList
        }
    }

    /**
     * Sets this group's entry to success with the fetched cards, replacing its loading or error
     * state. The card subject and its map are required.
     */
    private fun consumeGiftCardsResponse(merchantGroupGuid: String): Consumer<GiftCardList> {
        return Consumer { giftCardList ->
            val giftCards = giftCardsBehaviorSubject!!.value
            giftCards!![merchantGroupGuid] = NetworkResource.success(giftCardList)
            giftCardsBehaviorSubject!!.onNext(giftCards)
        }
    }

    /**
     * Throwables other than Exception are only logged, and they leave the group in its current
     * state, which may be loading.
     */
    private fun consumeGiftCardsError(merchantGroupGuid: String): Consumer<Throwable> {
        return Consumer { error ->
            Timber.e(error)
            if (error is Exception) {
                val giftCards = giftCardsBehaviorSubject!!.value
                giftCards!![merchantGroupGuid] = NetworkResource.error(
                    NetworkingExceptionUtils.convertExceptionToNetworkStatus(error), null, ArrayList()
                )
                giftCardsBehaviorSubject!!.onNext(giftCards)
            }
        }
    }

    /**
     * Builds a new map, so groups with no cards in the reply disappear and entries from per-group
     * loads are replaced.
     */
    private fun consumeGiftCardsResponse(): Consumer<List<GiftCard>> {
        return Consumer { giftCardsGroupMap ->
            // Wrap each merchant group's cards in a successful resource
            val groupedGiftCards = ArrayMap<String, NetworkResource<List<GiftCard>>>()
            for ((merchantGroupGuid, giftCards) in groupGiftCardsByMerchantGroup(giftCardsGroupMap)) {
                groupedGiftCards[merchantGroupGuid] = NetworkResource.success(giftCards)
            }
            giftCardsBehaviorSubject!!.onNext(groupedGiftCards)
        }
    }

    private fun consumeGiftCardsError(): Consumer<Throwable> {
        return Consumer { error ->
            Timber.e(error)
            // Non-Exception throwables are wrapped so a network status can be derived from them.
            val status = NetworkingExceptionUtils.convertExceptionToNetworkStatus(if (error is Exception) error else Exception(error))
            // With no subject the map is built but never emitted.
            val giftCards = giftCardsBehaviorSubject?.value ?: ArrayMap()
            for (i in 0 until giftCards.size) {
                // Marks each group in place as an error while keeping its earlier cards. Groups
                // never loaded stay absent.
                giftCards.setValueAt(i, NetworkResource.error(status, null, giftCards.valueAt(i).data))
            }
            giftCardsBehaviorSubject?.onNext(giftCards)
        }
    }

    /**
     * Keeps input order inside each group. Example: cards A in g1, B in g2 and C in g1 give g1 to
     * [A, C] and g2 to [B].
     */
    fun groupGiftCardsByMerchantGroup(giftCards: List<GiftCard>): ArrayMap<String, List<GiftCard>> {
        var groupedGiftCards: MutableList<GiftCard>

        val mappedGiftCards = ArrayMap<String, List<GiftCard>>()
        for (i in giftCards.indices) {
            if (mappedGiftCards.containsKey(giftCards[i].merchantGroupGuid)) {
                // The cast holds because every list this loop stores is the ArrayList built below.
                groupedGiftCards = mappedGiftCards[giftCards[i].merchantGroupGuid] as MutableList<GiftCard>
                groupedGiftCards.add(giftCards[i])
            } else {
                groupedGiftCards = ArrayList()
                groupedGiftCards.add(giftCards[i])
            }

            // Needed for a new key; for an existing key it stores the same list again.
            mappedGiftCards[giftCards[i].merchantGroupGuid] = groupedGiftCards
        }

        return mappedGiftCards
    }
}
