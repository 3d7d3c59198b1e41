/*
 * Keeps app-wide LiveData caches of in-store merchants, online merchants, a single merchant and a
 * merchant group, and fills them from the network. Each load gets the unique installation id and
 * passes it as the session id to a request builder such as merchantsSingle, which attaches
 * authenticated headers. The request then runs in a map on the io scheduler, and the result is
 * handled on the main thread. The LiveData fields start null and are created by their getters or
 * by getMerchant and getMerchantGroup. Load callbacks reach the fields through safe calls, so a
 * result that arrives while a field is still null is dropped.
 */
package com.valtavio.consumer.features.merchants.models

import android.annotation.SuppressLint
import android.util.Log
import androidx.lifecycle.MediatorLiveData
import com.valtavio.consumer.common.extensions.toDeferedSingle
import com.valtavio.consumer.features.merchants.networking.MerchantGroupRequest
import com.valtavio.consumer.features.merchants.networking.MerchantRequest
import com.valtavio.consumer.features.merchants.networking.OnlineMerchantsRequest
import com.valtavio.consumer.features.merchants.networking.SearchMerchantsRequest
import com.valtavio.consumer.features.pushnotifications.PushNotificationRegistrationHelper
import com.valtavio.consumer.features.search.models.SearchShop
import com.valtavio.consumer.features.users.RequestFactories
import com.valtavio.consumer.networking.HttpHeadersPool
import com.valtavio.consumer.networking.NetworkRequest
import com.valtavio.consumer.networking.NetworkResource
import com.valtavio.consumer.networking.NetworkStatus
import com.valtavio.consumer.utilities.Environment
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.springframework.http.HttpMethod

object MerchantsRepository {

    const val TAG = "MerchantsRepository"

    /**
     * Exposed as a plain field; null until the inStoreMerchants getter creates it, and
     * loadInStoreMerchants posts nothing while it is null.
     */
    @JvmField
    var inStoreMerchantsLiveData: MediatorLiveData<LinkedHashMap<String, Merchant>>? = null
    val inStoreMerchants: MediatorLiveData<LinkedHashMap<String, Merchant>>
        get() {
            if (inStoreMerchantsLiveData == null) {
                inStoreMerchantsLiveData = MediatorLiveData()
            }
            return inStoreMerchantsLiveData!!
        }

    /**
     * Uses setValue, so it must run on the main thread. Afterwards getMerchant finds no cached
     * merchant and shows loading until its request returns.
     */
    fun clearInStoreMerchants() {
        inStoreMerchantsLiveData?.value = null
    }

    @JvmField
    var merchantLiveData: MediatorLiveData<NetworkResource<Merchant>>? = null
    val merchant: MediatorLiveData<NetworkResource<Merchant>>
        get() {
            if (merchantLiveData == null) {
                merchantLiveData = MediatorLiveData()
            }
            return merchantLiveData!!
        }

    @JvmField
    var merchantGroupLiveData: MediatorLiveData<NetworkResource<MerchantGroup>>? = null
    val merchantGroup: MediatorLiveData<NetworkResource<MerchantGroup>>
        get() {
            if (merchantGroupLiveData == null) {
                merchantGroupLiveData = MediatorLiveData()
            }
            return merchantGroupLiveData!!
        }

    @JvmField
    var onlineMerchantsLiveData: MediatorLiveData<NetworkResource<LinkedHashMap<String, Merchant>>>? = null
    val onlineMerchants: MediatorLiveData<NetworkResource<LinkedHashMap<String, Merchant>>>
        get() {
            if (onlineMerchantsLiveData == null) {
                onlineMerchantsLiveData = MediatorLiveData()
            }
            return onlineMerchantsLiveData!!
        }

    @SuppressLint("CheckResult")
    fun loadInStoreMerchants(search: SearchShop) {
        // Read now: the view model changes the same search in place for later pages.
        val pageNumber = search.pageNumber
        PushNotificationRegistrationHelper.getUniqueInstallationId()
            .toDeferedSingle()
            .flatMap { sessionId -> MerchantsRepository.merchantsSingle(search, sessionId) }
            .map { merchantsResponse -> merchantsResponse.loadDataFromNetwork() }
            .map { merchants -> convertListToMap(merchants) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { merchants ->
                    // A later page is added to the merchants already held; a first page stands
                    // alone.
                    val oldMerchants = if (pageNumber > 1) inStoreMerchantsLiveData?.value else null
                    // The map already held by the LiveData is changed in place and posted again as
                    // the same instance. A guid already held keeps its first position and takes
                    // the new value; for example, page 1 {a, b} plus page 2 {b, c} gives {a, b,
                    // c}. Errors are only logged, so the previous value stays.
                    oldMerchants?.putAll(merchants)
                    inStoreMerchantsLiveData?.postValue(oldMerchants ?: merchants)
                },
                { throwable ->
                    Log.d(TAG, "onError: $throwable")
                }
            )
    }

    /**
     * Builds a guid-keyed map in list order. A repeated guid keeps the place of its first entry
     * but the value of its last: [A(g1), B(g2), C(g1)] gives {g1: C, g2: B}. An empty list gives
     * an empty map.
     */
    fun convertListToMap(list: List<Merchant>): LinkedHashMap<String, Merchant> {
        val map = LinkedHashMap<String, Merchant>()
        for (merchant in list) {
            map[merchant.guid] = merchant
        }
        return map
    }

    @SuppressLint("CheckResult")
    fun loadOnlineMerchants(search: SearchShop) {
        // Unlike the in-store load, every result merges into what is held, whatever the page
        // number. Results are posted only if onlineMerchants was created first.
        PushNotificationRegistrationHelper.getUniqueInstallationId()
            .toDeferedSingle()
            .flatMap { sessionId -> MerchantsRepository.onlineSingle(search, sessionId) }
            .map { merchantsResponse -> merchantsResponse.loadDataFromNetwork() }
            .map { merchants -> convertListToMap(merchants) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { merchants ->
                    if (onlineMerchantsLiveData != null) {
                        // Newly loaded merchants are added to the ones already held
                        var oldMerchants = onlineMerchantsLiveData!!.value?.data
                        // After clearOnlineMerchants the held resource has null data, so the next
                        // load starts a fresh map instead of merging.
                        if (oldMerchants != null) {
                            oldMerchants.putAll(merchants)
                        } else {
                            oldMerchants = merchants
                        }
                        onlineMerchantsLiveData?.postValue(NetworkResource.success(oldMerchants))
                    }
                },
                { throwable ->
                    Log.d(TAG, "onlineSingle: $throwable")
                }
            )
    }

    @SuppressLint("CheckResult")
    fun loadMerchantGroup(merchantGroupGuid: String) {
        // Sets loading at once, but only if the field already exists; getMerchantGroup creates it
        // before calling here.
        merchantGroupLiveData?.value = NetworkResource.loading(null)
        PushNotificationRegistrationHelper.getUniqueInstallationId()
            .toDeferedSingle()
            .flatMap { sessionId -> MerchantsRepository.merchantGroupSingle(merchantGroupGuid, sessionId) }
            .map { merchantGroupResponse -> merchantGroupResponse.loadDataFromNetwork() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { merchantGroup -> merchantGroupLiveData?.postValue(NetworkResource.success(merchantGroup)) },
                { throwable ->
                    merchantGroupLiveData?.postValue(NetworkResource.error(NetworkStatus.UNKNOWN, null, null))
                }
            )
    }

    /**
     * Starts a load unless the held group was loaded successfully and has the same guid. For
     * example, SUCCESS for "a" with a request for "b" reloads. A LOADING or ERROR state always
     * starts another request, even for the same guid. The same LiveData instance is returned each
     * time.
     */
    fun getMerchantGroup(merchantGroupGuid: String): MediatorLiveData<NetworkResource<MerchantGroup>> {
        if (merchantGroupLiveData == null) {
            merchantGroupLiveData = MediatorLiveData()
        }
        val status = merchantGroupLiveData?.value?.status

        if (status == NetworkStatus.SUCCESS) {
            if (merchantGroupLiveData?.value?.data?.guid != merchantGroupGuid) {
                loadMerchantGroup(merchantGroupGuid)
            }
        } else {
            loadMerchantGroup(merchantGroupGuid)
        }

        return merchantGroupLiveData!!
    }

    /**
     * Shows a cached in-store merchant at once when there is one, otherwise loading. The merchant
     * is then always fetched again, and the fresh result replaces the cached one.
     */
    fun getMerchant(merchantGuid: String): MediatorLiveData<NetworkResource<Merchant>> {
        if (merchantLiveData == null) {
            merchantLiveData = MediatorLiveData()
        }

        val inStoreMerchants = inStoreMerchantsLiveData?.value
        if (inStoreMerchants != null && inStoreMerchants.containsKey(merchantGuid)) {
            merchantLiveData?.value = NetworkResource.success(inStoreMerchants[merchantGuid]!!)
        } else {
            merchantLiveData?.value = NetworkResource.loading(null)
        }

        PushNotificationRegistrationHelper.getUniqueInstallationId()
            .toDeferedSingle()
            .flatMap { sessionId -> MerchantsRepository.merchantSingle(merchantGuid, sessionId) }
            .map { merchantResponse -> merchantResponse.loadDataFromNetwork() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { merchant ->
                    if (merchantLiveData != null) {
                        // Posts only while the field exists; the field is created at the top of
                        // this method.
                        merchantLiveData?.postValue(NetworkResource.success(merchant))
                    }
                },
                { throwable ->
                    Log.d(TAG, "getMerchant: $throwable")
                    // A cached merchant stays shown, and one that was not cached becomes an error.
                    if (merchantLiveData?.value?.data == null) {
                        merchantLiveData?.postValue(NetworkResource.error(NetworkStatus.UNKNOWN, null, null))
                    }
                }
            )
        return merchantLiveData!!
    }

    /**
     * Builds the request parameters, with headers chosen for the HTTP method and carrying the
     * session id.
     */
    private fun params(baseUrl: String, httpMethod: HttpMethod, sessionId: String) =
        NetworkRequest.Params(baseUrl, HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(httpMethod, sessionId))

    /**
     * Wraps an already built request; nothing is sent until the caller's map runs
     * loadDataFromNetwork. The search and online requests use apiGatewayUrl, while the merchant
     * and group requests use apiUrl.
     */
    fun merchantsSingle(search: SearchShop, sessionId: String) = Single.just(SearchMerchantsRequest(
        params(Environment.getInstance().apiGatewayUrl, SearchMerchantsRequest.HTTP_METHOD, sessionId), search))

    fun onlineSingle(search: SearchShop, sessionId: String) = Single.just(OnlineMerchantsRequest(
        params(Environment.getInstance().apiGatewayUrl, OnlineMerchantsRequest.HTTP_METHOD, sessionId), search))

    fun merchantGroupSingle(merchantGroupGuid: String, sessionId: String) = Single.just(MerchantGroupRequest(
        params(Environment.getInstance().apiUrl, MerchantGroupRequest.HTTP_METHOD, sessionId), merchantGroupGuid))

    fun merchantSingle(merchantGuid: String, sessionId: String) = Single.just(MerchantRequest(
        params(Environment.getInstance().apiUrl, MerchantRequest.HTTP_METHOD, sessionId), merchantGuid))

    /**
     * Builds the request RequestFactories holds at requestIndex for the merchant (8 registers the
     * user with an online merchant) and runs it.
     */
    @Suppress("UNCHECKED_CAST")
    fun associateMerchantToDevice(merchantGuid: String, requestIndex: Int, installationId: Single<String>): Single<Unit> =
        installationId.flatMap { RequestFactories(merchantGuid, requestIndex).apply(it) as Single<NetworkRequest<*>> }
            .map { it.loadDataFromNetwork(); Unit }

    /**
     * Marks the list as an error with no data rather than setting null, so observers get an error
     * state and the next loadOnlineMerchants builds a new map.
     */
    fun clearOnlineMerchants() {
        onlineMerchantsLiveData?.value = NetworkResource.error(NetworkStatus.UNKNOWN, null, null)
    }

}
