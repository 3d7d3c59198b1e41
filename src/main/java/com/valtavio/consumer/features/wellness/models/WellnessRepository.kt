/*
 * Caches a wellness account and a list of activity summaries in two BehaviorSubjects, loads them
 * over the network on demand, and also fetches purses through a Retrofit interface. Callers take a
 * subject from a get method, which starts a load only when the cached status is neither SUCCESS
 * nor LOADING. Each load fetches the installation id first, emits LOADING with the old data, then
 * emits SUCCESS or an error status on the main thread. clearLoggedInUserData resets both subjects
 * so the next get call reloads.
 */
package com.valtavio.consumer.features.wellness.models

import android.annotation.SuppressLint

import com.valtavio.consumer.App
import com.valtavio.consumer.common.extensions.toDeferedSingle
import com.valtavio.consumer.data.repos.FeaturesRepositoryKExternalSyntheticLambda25
import com.valtavio.consumer.data.utils.HttpHeaderHelper
import com.valtavio.consumer.features.pushnotifications.PushNotificationRegistrationHelper
import com.valtavio.consumer.features.wellness.networking.WellnessAccountRequest
import com.valtavio.consumer.features.wellness.networking.WellnessActivitiesRequest
import com.valtavio.consumer.features.wellness.networking.WellnessMultipurseApi
import com.valtavio.consumer.networking.HttpHeadersPool
import com.valtavio.consumer.networking.NetworkRequest
import com.valtavio.consumer.networking.NetworkResource
import com.valtavio.consumer.networking.NetworkStatus
import com.valtavio.consumer.networking.NetworkingExceptionUtils
import com.valtavio.consumer.utilities.Environment

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import timber.log.Timber

object WellnessRepository {
    const val TAG = "WellnessRepository"

    private val pursesApi: WellnessMultipurseApi
    private var accountLoadDisposable: Disposable? = null
    private var activitiesLoadDisposable: Disposable? = null
    /**
     * Starts as an UNKNOWN error with no data, so the first getWellnessAccount call sees a status
     * other than SUCCESS or LOADING and triggers a load.
     */
    val wellnessAccountBehaviorSubject: BehaviorSubject<NetworkResource<WellnessAccount>> = BehaviorSubject.createDefault(NetworkResource.error(NetworkStatus.UNKNOWN, null, null))
    val wellnessActivitiesBehaviorSubject: BehaviorSubject<NetworkResource<List<WellnessActivitiesSummary>>> =
            BehaviorSubject.createDefault(NetworkResource.error(NetworkStatus.UNKNOWN, null, emptyList()))

    /**
     * Builds the Retrofit client once, on first use of the object; only loadWellnessPurses goes
     * through it.
     */
    init {
        val retrofitBuilder = Retrofit.Builder()
                .baseUrl(Environment.getInstance().apiUrl)
                .client(OkHttpClient())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())

        pursesApi = retrofitBuilder
                .build()
                .create(WellnessMultipurseApi::class.java)
    }

    /**
     * Disposing first stops an in-flight load from emitting the previous user's data after the
     * reset; the UNKNOWN values match the initial ones, so later get calls load afresh.
     */
    fun clearLoggedInUserData() {
        accountLoadDisposable?.dispose()
        activitiesLoadDisposable?.dispose()
        wellnessAccountBehaviorSubject.onNext(NetworkResource.error(NetworkStatus.UNKNOWN, null, null))
        wellnessActivitiesBehaviorSubject.onNext(NetworkResource.error(NetworkStatus.UNKNOWN, null, emptyList()))
    }

    fun getWellnessAccount(): BehaviorSubject<NetworkResource<WellnessAccount>> {
        // A null, error or UNKNOWN status starts a load, so after a failed load the next call
        // retries.
        when (wellnessAccountBehaviorSubject.value?.status) {
            NetworkStatus.SUCCESS, NetworkStatus.LOADING -> {
                // Already loaded or loading
            }
            else -> loadWellnessAccount()
        }
        return wellnessAccountBehaviorSubject
    }

    fun getWellnessActivities(): BehaviorSubject<NetworkResource<List<WellnessActivitiesSummary>>> {
        when (wellnessActivitiesBehaviorSubject.value?.status) {
            NetworkStatus.SUCCESS, NetworkStatus.LOADING -> {
                // Already loaded or loading
            }
            else -> loadWellnessActivities()
        }
        return wellnessActivitiesBehaviorSubject
    }

    @SuppressLint("CheckResult")
    fun loadWellnessAccount() {
        // Emitting LOADING before subscribing means a second get call during the request does not
        // start another one, and observers keep showing the last account.
        wellnessAccountBehaviorSubject.onNext(NetworkResource.loading(wellnessAccountBehaviorSubject.value?.data))
        accountLoadDisposable = PushNotificationRegistrationHelper.getUniqueInstallationId().toDeferedSingle()
                .map { installationId -> WellnessAccountRequest(NetworkRequest.Params(Environment.getInstance().apiUrl,
                        HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(WellnessAccountRequest.HTTP_METHOD, installationId))).loadDataFromNetwork() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ wellnessAccountBehaviorSubject.onNext(NetworkResource.success(it)) }, { throwable ->
                    Timber.e(throwable)
                    // Only Exception subclasses become an error status that keeps the last data;
                    // any other Throwable is logged and the subject stays at LOADING.
                    if (throwable is Exception) {
                        wellnessAccountBehaviorSubject.onNext(NetworkResource.error(NetworkingExceptionUtils.convertExceptionToNetworkStatus(throwable), null, wellnessAccountBehaviorSubject.value?.data))
                    }
                })
    }

    @SuppressLint("CheckResult")
    fun loadWellnessActivities() {
        wellnessActivitiesBehaviorSubject.onNext(NetworkResource.loading(wellnessActivitiesBehaviorSubject.value?.data))
        // Same flow as loadWellnessAccount, except the request object comes from a Single built
        // from the installation id, and the network call runs in map on the io scheduler.
        activitiesLoadDisposable = PushNotificationRegistrationHelper.getUniqueInstallationId().toDeferedSingle()
                .flatMap { installationId -> FeaturesRepositoryKExternalSyntheticLambda25.WELLNESS_REPOSITORY.apply(installationId) as Single<WellnessActivitiesRequest> }
                .map { it.loadDataFromNetwork() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ wellnessActivitiesBehaviorSubject.onNext(NetworkResource.success(it)) }, { throwable ->
                    Timber.e(throwable)
                    if (throwable is Exception) {
                        wellnessActivitiesBehaviorSubject.onNext(NetworkResource.error(NetworkingExceptionUtils.convertExceptionToNetworkStatus(throwable), null, wellnessActivitiesBehaviorSubject.value?.data))
                    }
                })
    }

    fun loadWellnessPurses(): Single<List<WellnessPurse>> {
        // The token is read when this method is called, not when the returned Single is
        // subscribed, so a Single kept across a login change sends the earlier token.
        val accessToken: String = App.sharedPreferences.accessToken
        val purses = PushNotificationRegistrationHelper.getUniqueInstallationId().toDeferedSingle()
                .flatMap { installationId -> pursesApi.getPurses(HttpHeaderHelper.getHeaders(installationId, accessToken)) }
                .map { response -> response.body()!! }
        // Nothing is cached here; each subscription gets the purse list from the response body,
        // and a null body makes the map throw, which reaches the subscriber as an error.
        return Single.defer { purses }
    }

    fun refresh() {
        // The account and the activities each have their own request, so a refresh makes two.
        loadWellnessAccount()
        loadWellnessActivities()
    }
}
