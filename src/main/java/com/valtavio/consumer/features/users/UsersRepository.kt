/*
 * Keeps the logged-in user and the latest user search as LiveData of NetworkResource, loading both
 * in the background through RxJava. Each load first resolves the push installation id and uses it
 * to build authenticated headers. It then runs the request's blocking network load on the io
 * scheduler and posts success or error back to the LiveData. The holders are created lazily and
 * set to null by the clear methods, so the next getter call starts over with a fresh instance.
 */
package com.valtavio.consumer.features.users

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

import com.valtavio.consumer.common.extensions.toDeferedSingle
import com.valtavio.consumer.features.authentication.SessionManager
import com.valtavio.consumer.features.pushnotifications.PushNotificationRegistrationHelper
import com.valtavio.consumer.features.registration.spicerequests.OrderGprRequest
import com.valtavio.consumer.features.shared.spicerequests.BaseLoggedInRequest
import com.valtavio.consumer.features.users.models.User
import com.valtavio.consumer.networking.HttpHeadersPool
import com.valtavio.consumer.networking.NetworkRequest
import com.valtavio.consumer.networking.NetworkResource
import com.valtavio.consumer.networking.NetworkingExceptionUtils
import com.valtavio.consumer.utilities.Environment

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

import timber.log.Timber

object UsersRepository {
    const val TAG = "UsersRepository"
    /**
     * Null until getCurrentUser runs, and null again after a clear or a failed load; a non-null
     * value means a load has started or finished.
     */
    @JvmField var currentUserLiveData : MutableLiveData<NetworkResource<User>>? = null
    @JvmField var userSearchResultsLiveData : MediatorLiveData<NetworkResource<List<User>>>? = null
    /**
     * Subscription of the most recent search, kept so that a new search can cancel it.
     */
    private var searchDisposable : Disposable? = null

    fun clearLoggedInUserData() {
        currentUserLiveData = null
        UsersRepository.clearMostRecentSearchData()
    }

    fun clearMostRecentSearchData() {
        userSearchResultsLiveData = null
    }

    /**
     * Returns the search holder, creating it if needed, without starting a search.
     */
    fun getUserSearchResults() : MediatorLiveData<NetworkResource<List<User>>> {
        if(userSearchResultsLiveData == null) {
            userSearchResultsLiveData = MediatorLiveData()
        }
        return userSearchResultsLiveData!!
    }
    
    /**
     * Only the first call after a clear or a failed load starts a load; later calls return the
     * same LiveData without fetching again.
     */
    fun getCurrentUser() : LiveData<NetworkResource<User>>{
        if(currentUserLiveData == null) {
            val liveData = MutableLiveData<NetworkResource<User>>()
            currentUserLiveData = liveData
            // The holder was just created, so the loading state carries null data.
            currentUserLiveData?.value = NetworkResource.loading(currentUserLiveData?.value?.data)
            val currentUserPDFObj = PushNotificationRegistrationHelper.getUniqueInstallationId()
                    .toDeferedSingle()
            currentUserPDFObj.flatMap {
                val request = UserRequest(NetworkRequest.Params(Environment.getInstance().apiUrl, HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(UserRequest.HTTP_METHOD, it)), null)
                Single.just(request)
            }.map { it.loadDataFromNetwork() }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                currentUserLiveData?.postValue(NetworkResource.success(it))
            }, {
                Timber.e(it)
                // Only Exceptions are posted as errors; any other Throwable leaves the holder in
                // the loading state.
                if(it is Exception) {
                    liveData.postValue(NetworkResource.error(NetworkingExceptionUtils.convertExceptionToNetworkStatus(it), null, null))
                }
                // Compares by identity so a failure cannot clear a newer holder made after
                // clearLoggedInUserData. Clearing the field lets the next getCurrentUser call
                // retry.
                if(currentUserLiveData === liveData) {
                    currentUserLiveData = null
                }
            })
        }
        return currentUserLiveData!!
    }

    fun getUserSearchResults(query: String) : LiveData<NetworkResource<List<User>>> {
        if(userSearchResultsLiveData == null) {
            userSearchResultsLiveData = MediatorLiveData()
        }
        // Keeps the previous results as the loading data so observers can still show them.
        userSearchResultsLiveData?.value = NetworkResource.loading(userSearchResultsLiveData?.value?.data)
        val currentUserPDFObj = PushNotificationRegistrationHelper.getUniqueInstallationId()
                .toDeferedSingle()
        // Cancelling the previous search stops its result from overwriting a newer query's result.
        searchDisposable?.dispose()
        searchDisposable = currentUserPDFObj.flatMap {
            // If the session has no user yet, this throws inside the chain and reaches the error
            // branch.
            val request = SearchUsersRequest(NetworkRequest.Params(Environment.getInstance().apiGatewayUrl, HttpHeadersPool.getHttpHeadersApiGatewayCustomAuthorizer(SessionManager.getInstance().getUser().value!!.data!!.guid, it)), query)
            Single.just(request)
        }
        .map { it.loadDataFromNetwork() }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
            userSearchResultsLiveData?.postValue(NetworkResource.success(it))
        }, {
            Timber.e(it)
            if(it is Exception) {
                userSearchResultsLiveData?.postValue(NetworkResource.error(NetworkingExceptionUtils.convertExceptionToNetworkStatus(it), null, null))
            }
        })
        return userSearchResultsLiveData!!
    }

    /**
     * Orders the GPR card for [user] with OrderGprRequest. The reply carries no body, so the
     * Single gives an empty successful Response.
     */
    fun inviteGprCard(user: User, installationId: String): Single<Response<Void>> {
        // Nothing runs until subscription, and no scheduler is set here, so the blocking load runs
        // on whatever thread subscribes. A failed load emits an error instead of the Response.
        return Single.fromCallable {
            OrderGprRequest(BaseLoggedInRequest.Params(Environment.getInstance().apiUrl, HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(OrderGprRequest.HTTP_METHOD, installationId), user))
                .loadDataFromNetwork()
            Response.success<Void>(null)
        }
    }
}
