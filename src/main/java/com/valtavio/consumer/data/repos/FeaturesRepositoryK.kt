/*
 * Holds the app's feature configuration in a process-wide cache and exposes it as Rx streams.
 * getFeatures concatenates the cache with a Retrofit request and keeps the first non-empty list,
 * so the network is used only while the cache is empty. The request is built lazily, after the
 * installation id resolves. The derived properties walk the returned tree by feature keys, a
 * top-level key and then a child key, to pull out one group of sub-entries; the two contact
 * properties pass each group through prependWithSectionItem to add header rows. clearCache empties
 * the shared list so the next subscription fetches again, and the rebate and transaction calls run
 * blocking requests inside Single.fromCallable.
 */
package com.valtavio.consumer.data.repos

import com.valtavio.consumer.App
import com.valtavio.consumer.data.models.Features
import com.valtavio.consumer.data.network.FeaturesApi
import com.valtavio.consumer.features.accounts.models.IFeatureResponse
import com.valtavio.consumer.features.accounts.networking.AccountTransactionHistoryRequest
import com.valtavio.consumer.features.wallet.models.AccountTransaction
import com.valtavio.consumer.features.wallet.models.RebateTotals
import com.valtavio.consumer.features.wallet.networking.RebateTotalsRequest
import com.valtavio.consumer.networking.HttpHeadersPool
import com.valtavio.consumer.networking.NetworkRequest
import com.valtavio.consumer.utilities.DeviceUtils.getUniqueInstallationId
import com.valtavio.consumer.utilities.Environment

import io.reactivex.Observable
import io.reactivex.Single

import okhttp3.OkHttpClient

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object FeaturesRepositoryK {

    /**
     * Shared by every caller and also written by FeaturesRepositoryKLambda1 with classId 0. An
     * empty list means nothing is cached, because getFeatures filters out empty emissions.
     */
    @JvmField
    var featuresCache: List<Features> = listOf()

    fun clearCache() {
        // The next getFeatures subscription then finds no cached entries and goes to the network.
        featuresCache = listOf()
    }

    /*
        Emits the cached features when there are any. Only when the cache is empty are the
        features fetched from the network; they are cached when the user is signed in.
    */
    fun getFeatures(): Observable<List<Features>> {

        //Attempt to load previous data from cache
        val cache = Observable.defer { Observable.just(featuresCache) }

        // A new Retrofit instance and OkHttpClient are built on every getFeatures call, against
        // apiGatewayUrl, while the rebate and transaction requests below use apiUrl.
        val api = Retrofit.Builder()
            .baseUrl(Environment.getInstance().apiGatewayUrl)
            .client(OkHttpClient())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(FeaturesApi::class.java)
        // Token, user guid and installation id are read when getFeatures is called, not when it is
        // subscribed, so a sign-in after this call does not change an already built stream.
        val sharedPreferences = App.sharedPreferences
        val accessToken = sharedPreferences.accessToken
        val installationId = getUniqueInstallationId()
        val userGuid = sharedPreferences.userGuid
        // Nothing is sent until the network source is subscribed, and only after the installation
        // id resolves. Signed out, the campaign's features are fetched instead.
        @Suppress("UNCHECKED_CAST")
        val request = installationId.flatMap { deviceGuid ->
            FeaturesRepositoryKExternalSyntheticLambda2(accessToken, userGuid, api).apply(deviceGuid) as Single<Response<List<Features>>>
        }

        //Attempt new fetch features data
        val network = Observable.defer {
            request.map { response ->
                val body = response.body()
                // An unsuccessful response has a null body; when an error body is present, its
                // text is thrown as an Error, which ends the stream with that error.
                if (body == null) {
                    response.errorBody()?.let { throw Error(it.string()) }
                } else if (accessToken != null && userGuid != null) {
                    featuresCache = body
                }
                body
            }.toObservable()
        }

        // concat subscribes to network only after cache completes. When the cached list is
        // non-empty, first takes it and network is never subscribed. Example: cache empty, network
        // returns 5 features, and those 5 are emitted. When both are empty, a single empty list is
        // emitted.
        return Observable.concat<List<Features>>(cache, network)
            .filter { featuresList ->
                featuresList.any()
            }
            .first(emptyList())
            .toObservable()
    }

    /**
     * Takes the myprofilepage entry and its directdepositordebitcard child, then emits that
     * child's entries. single gives an empty list when nothing matches and an error when more than
     * one child matches.
     */
    val profileFeatures: Single<List<Features.Feature.FeatureSub>>
        get() = getFeatures()
            .flatMapIterable { it }
            .filter { it.feature == "myprofilepage" }
            .flatMapIterable { it.features.orEmpty() }
            .filter { it.feature == "directdepositordebitcard" }
            .map { it.features.orEmpty() }
            .single(emptyList())

    /**
     * Same walk as profileFeatures, along moretab and then notificationsettings.
     */
    val notificationSettings: Single<List<Features.Feature.FeatureSub>>
        get() = getFeatures()
            .flatMapIterable { it }
            .filter { it.feature == "moretab" }
            .flatMapIterable { it.features.orEmpty() }
            .filter { it.feature == "notificationsettings" }
            .map { it.features.orEmpty() }
            .single(emptyList())

    /**
     * Each child group under contactus and contactinfo is expanded through prependWithSectionItem
     * and the results are flattened in order, so a titled group appears as a header row followed
     * by its entries. toList gives an empty list when nothing matches.
     */
    val contactInfo: Single<List<Features.Feature.FeatureSub>>
        get() = getFeatures()
            .flatMapIterable { it }
            .filter { it.feature == "contactus" }
            .flatMapIterable { it.features.orEmpty() }
            .filter { it.feature == "contactinfo" }
            .map { it.features.orEmpty() }
            .flatMapIterable { it }
            .map { prependWithSectionItem(it) }
            .flatMapIterable { it }
            .toList()

    /**
     * Same expansion as contactInfo, rooted at deleteaccount instead of contactus.
     */
    val deleteAccountContactInfo: Single<List<Features.Feature.FeatureSub>>
        get() = getFeatures()
            .flatMapIterable { it }
            .filter { it.feature == "deleteaccount" }
            .flatMapIterable { it.features.orEmpty() }
            .filter { it.feature == "contactinfo" }
            .map { it.features.orEmpty() }
            .flatMapIterable { it }
            .map { prependWithSectionItem(it) }
            .flatMapIterable { it }
            .toList()

    /**
     * Collects the entries under login and then termstextmessage, dropping those whose title is
     * null or empty.
     */
    val terms: Single<List<Features.Feature.FeatureSub>>
        get() = getFeatures()
            .flatMapIterable { it }
            .filter { it.feature == "login" }
            .flatMapIterable { it.features.orEmpty() }
            .filter { it.feature == "termstextmessage" }
            .flatMapIterable { it.features.orEmpty() }
            .toList()
            .map { terms -> terms.filterNot { it.title.isNullOrEmpty() } }

    /**
     * True when any top-level feature is keyed wellness; isEmpty reports absence, so its result is
     * negated.
     */
    val isWellness: Single<Boolean>
        get() = getFeatures()
            .flatMapIterable { it }
            .filter { it.feature == "wellness" }
            .isEmpty()
            .map { !it }

    /**
     * GET Consumer/Rebates/0: the signed-in user's rebate totals.
     */
    fun getRebateTotals(deviceGuid: String): Single<IFeatureResponse<RebateTotals>> = Single.fromCallable {
        val params = NetworkRequest.Params(
            Environment.getInstance().apiUrl,
            HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(RebateTotalsRequest.HTTP_METHOD, deviceGuid)
        )
        // Runs synchronously when the Single is subscribed, on whichever scheduler subscribes it.
        // An exception thrown here becomes the Single's error.
        val rebateTotals = RebateTotalsRequest(params).loadDataFromNetwork()
        IFeatureResponse { rebateTotals }
    }

    /**
     * GET Consumer/Accounts/TX/{accountGuid}: the account's transactions of the last 30 days.
     */
    fun getTransactionsByAccount(deviceGuid: String, accountGuid: String): Single<IFeatureResponse<List<AccountTransaction>>> =
        Single.fromCallable {
            val params = NetworkRequest.Params(
                Environment.getInstance().apiUrl,
                HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(AccountTransactionHistoryRequest.HTTP_METHOD, deviceGuid)
            )
            val transactionData = AccountTransactionHistoryRequest(params, accountGuid).loadDataFromNetwork()
            // Only the transactions list of the loaded history is passed on.
            IFeatureResponse { transactionData.transactions }
        }

    /**
     * Turns one group into display rows. Example: a group titled Phone with two entries gives
     * three rows, a header with id -1 and then both entries. A titled group with no entries gives
     * no rows, and an untitled group gives its own entries, or none when they are null.
     */
    fun prependWithSectionItem(sub: Features.Feature.FeatureSub): List<Features.Feature.FeatureSub> {
        val list = ArrayList<Features.Feature.FeatureSub>()
        if (!sub.title.isNullOrEmpty() || !sub.subTitle.isNullOrEmpty()) {
            // A titled group gets a section header item in front of its entries
            if (!sub.features.isNullOrEmpty()) {
                // The header copies the group's feature key, title and subtitle, and has id -1 and
                // empty text.
                list.add(
                    Features.Feature.FeatureSub(
                        -1,
                        sub.feature,
                        text = "",
                        title = sub.title,
                        subTitle = sub.subTitle
                    )
                )
                list.addAll(sub.features)
            }
            return list
        }
        return sub.features ?: emptyList()
    }
}
