/*
 * Holds the app's feature list in one shared BehaviorSubject that starts in, and is reset to, an
 * UNKNOWN error with an empty map. getFeatures starts a fetch only when the cached status is
 * neither SUCCESS nor LOADING. It first publishes LOADING with the previous data, then builds a
 * FeaturesRequest off the main thread from the installation id and the signed-in user's guid. On
 * the main thread it publishes a map keyed by enumValue on success, or an UNKNOWN error that keeps
 * the prior data on failure. clearLoggedInUserData makes the next getFeatures call fetch again.
 */
package com.valtavio.consumer.features.shared.models

import android.util.ArrayMap

import com.valtavio.consumer.common.extensions.toDeferedSingle
import com.valtavio.consumer.features.authentication.SessionManager
import com.valtavio.consumer.features.pushnotifications.PushNotificationRegistrationHelper
import com.valtavio.consumer.features.shared.networking.FeaturesRequest
import com.valtavio.consumer.networking.HttpHeadersPool
import com.valtavio.consumer.networking.NetworkRequest
import com.valtavio.consumer.networking.NetworkResource
import com.valtavio.consumer.networking.NetworkStatus
import com.valtavio.consumer.utilities.Environment

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import timber.log.Timber

object FeaturesRepository {
    private val TAG = FeaturesRepository::class.java.simpleName

    /**
     * Starting as an error rather than LOADING lets the first getFeatures call pass the status
     * check and fetch.
     */
    val featuresBehaviorSubject: BehaviorSubject<NetworkResource<ArrayMap<Long, Feature>>> = BehaviorSubject.createDefault(NetworkResource.error(NetworkStatus.UNKNOWN, null, ArrayMap()))

    fun clearLoggedInUserData() {
        featuresBehaviorSubject.onNext(NetworkResource.error(NetworkStatus.UNKNOWN, null, ArrayMap()))
    }

    fun getFeatures(): BehaviorSubject<NetworkResource<ArrayMap<Long, Feature>>> {
        val currentStatus = featuresBehaviorSubject.value?.status
        // A call made while a fetch is in flight, or after a success, just returns the subject;
        // after a failed fetch (ERROR) a call retries.
        if (currentStatus != NetworkStatus.SUCCESS && currentStatus != NetworkStatus.LOADING) {
            // onNext runs synchronously here, so a second call that arrives before the request
            // finishes already sees LOADING and skips fetching.
            featuresBehaviorSubject.onNext(NetworkResource.loading(featuresBehaviorSubject.value?.data))
            val installationUniqueId = PushNotificationRegistrationHelper.getUniqueInstallationId()
            installationUniqueId
                    .toDeferedSingle()
                    .flatMap {
                        // If no user or user data is loaded, the !! throws inside flatMap, and
                        // RxJava routes that to the error branch below.
                        Single.just(FeaturesRequest(NetworkRequest.Params(Environment.getInstance().apiGatewayUrl,
                                HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(FeaturesRequest.HTTP_METHOD, it)), SessionManager.getInstance().user.value!!.data!!.guid))
                    }
                    .map {
                        // Keyed by enumValue; a duplicate enumValue keeps the later feature.
                        val featuresMap = ArrayMap<Long, Feature>()
                        it.loadDataFromNetwork().forEach { feature ->
                            featuresMap[feature.enumValue] = feature
                        }
                        return@map featuresMap
                    }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        featuresBehaviorSubject.onNext(NetworkResource.success(it))
                    }, {
                        Timber.e(it, "An error occurred while fetching features.")
                        // Falls back to the data held before the failure, so observers keep
                        // showing stale features instead of an empty set.
                        featuresBehaviorSubject.onNext(NetworkResource.error(NetworkStatus.UNKNOWN, null, featuresBehaviorSubject.value?.data ?: ArrayMap()))
                    })
        }
        // The same subject is returned whether or not a fetch was started, so callers subscribe to
        // observe the result.
        return featuresBehaviorSubject
    }
}
