/*
 * Drives sending an invitation and reports the outcome through the networkStatus LiveData of a
 * logged-in status handler. inviteUser posts LOADING, fetches the installation id, and builds
 * authenticated params from it. It then runs InviteUserRequest on the io scheduler. On the main
 * thread it posts SUCCESS, or passes any failure to handleException. Subscriptions live in a
 * CompositeDisposable that is disposed in onCleared, so results stop arriving once the ViewModel
 * is gone.
 */
package com.valtavio.consumer.features.invitations

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valtavio.consumer.common.extensions.plusAssign
import com.valtavio.consumer.networking.HttpHeadersPool
import com.valtavio.consumer.networking.NetworkRequest
import com.valtavio.consumer.networking.NetworkStatus
import com.valtavio.consumer.networking.NetworkStatusHandler
import com.valtavio.consumer.networking.NetworkStatusHandlerLoggedIn
import com.valtavio.consumer.utilities.DeviceUtils.getUniqueInstallationId
import com.valtavio.consumer.utilities.Environment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class InviteUserViewModel : ViewModel(), NetworkStatusHandler {

    companion object {
        const val TAG = "InviteUserViewModel"
    }

    /**
     * Both NetworkStatusHandler overrides delegate here, so observers of getNetworkStatus see
     * exactly what this class posts.
     */
    private val networkStatusHandler: NetworkStatusHandler = NetworkStatusHandlerLoggedIn()

    override fun getNetworkStatus(): MutableLiveData<NetworkStatus> =
        networkStatusHandler.networkStatus

    override fun handleException(exception: Exception?) {
        networkStatusHandler.handleException(exception)
    }

    private val disposables = CompositeDisposable()

    fun inviteUser(invite: Invite) {
        // Posted before the id lookup, so LOADING covers both the id fetch and the request.
        networkStatusHandler.networkStatus.postValue(NetworkStatus.LOADING)
        disposables += getUniqueInstallationId()
            .flatMap { deviceId ->
                val params = NetworkRequest.Params(
                    Environment.getInstance().apiUrl,
                    HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(InviteUserRequest.HTTP_METHOD, deviceId)
                )
                val request = InviteUserRequest(
                    params = params,
                    invite = invite
                )
                request.toSingle
            }
            .map { Unit }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { networkStatus.postValue(NetworkStatus.SUCCESS) },
                { throwable -> handleException(throwable as? Exception ?: Exception(throwable)) }
            )
    }

    override fun onCleared() {
        // Once disposed, the composite also disposes anything added later, so a later inviteUser
        // call would deliver nothing.
        disposables.dispose()
    }
}
