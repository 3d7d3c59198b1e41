/*
 * Drives a forgot-password flow by holding a forgot-password GUID, checking it with the server and
 * then submitting a new password. Each network call first fetches the installation id, then builds
 * and runs a blocking request inside the Rx chain, and delivers results on the main thread. GUID
 * checks report through forgotPasswordGuidLiveData as loading, success or error resources that
 * carry the GUID. The password change reports through the status LiveData of the
 * NetworkStatusHandlerDefault delegate. All subscriptions join one CompositeDisposable, which is
 * disposed in onCleared.
 */
package com.valtavio.consumer.features.authentication.viewmodels

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valtavio.consumer.common.extensions.plusAssign
import com.valtavio.consumer.data.repos.ChangePasswordViewModelFunction
import com.valtavio.consumer.features.authentication.networking.ChangePasswordRequest
import com.valtavio.consumer.features.invitations.VerifyForgotPasswordRequest
import com.valtavio.consumer.networking.NetworkRequest
import com.valtavio.consumer.networking.NetworkResource
import com.valtavio.consumer.networking.NetworkStatus
import com.valtavio.consumer.networking.NetworkStatusHandler
import com.valtavio.consumer.networking.NetworkStatusHandlerDefault
import com.valtavio.consumer.networking.NetworkingExceptionUtils
import com.valtavio.consumer.utilities.DeviceUtils.getUniqueInstallationId
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class ChangePasswordViewModel : ViewModel(), NetworkStatusHandler {

    /**
     * Owns the status LiveData, and the NetworkStatusHandler overrides below forward to it, so the
     * ViewModel and this delegate expose the same status.
     */
    val networkStatusHandler: NetworkStatusHandler = NetworkStatusHandlerDefault()
    /**
     * Creates the backing LiveData on first access, so observers can subscribe before
     * setForgotPasswordGuid runs.
     */
    val forgotPasswordGuid: LiveData<NetworkResource<String>> get() {
        if (forgotPasswordGuidLiveData == null) {
            forgotPasswordGuidLiveData = MutableLiveData()
        }
        return forgotPasswordGuidLiveData!!
    }

    override fun getNetworkStatus(): MutableLiveData<NetworkStatus> {
        return networkStatusHandler.getNetworkStatus()
    }

    override fun handleException(e: Exception?) {
        networkStatusHandler.handleException(e)
    }

    private val disposables = CompositeDisposable()
    /**
     * The data of its current value is the GUID that verifyForgotPasswordGuid reads and then
     * re-publishes with a new status.
     */
    var forgotPasswordGuidLiveData: MutableLiveData<NetworkResource<String>>? = null


    override fun onCleared() {
        disposables.dispose()
    }

    fun setForgotPasswordGuid(forgotPasswordGuid: String) {
        if (forgotPasswordGuidLiveData == null) {
            forgotPasswordGuidLiveData = MutableLiveData()
        }
        // Marks the GUID as loading until verifyForgotPasswordGuid posts success or error with the
        // same GUID as data.
        forgotPasswordGuidLiveData!!.value = NetworkResource.loading(forgotPasswordGuid)
    }

    /**
     * setForgotPasswordGuid must be called first, because the stored GUID is read with !! when the
     * request is built.
     */
    fun verifyForgotPasswordGuid() {
        disposables += getUniqueInstallationId()
                .flatMap({ verifyInstallationId ->
                    Single.fromCallable {
                        VerifyForgotPasswordRequest(
                                NetworkRequest.Params(verifyInstallationId),
                                forgotPasswordGuidLiveData!!.value!!.data!!
                        ).loadDataFromNetwork()
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response ->
                            if (!TextUtils.isEmpty(response.userGuid)) {
                                // A non-empty userGuid counts as a valid GUID, and the stored GUID
                                // is re-published with success status.
                                forgotPasswordGuidLiveData!!.postValue(
                                        NetworkResource.success(
                                                forgotPasswordGuidLiveData!!.value!!.data!!))
                            } else {
                                // TextUtils.isEmpty also treats a null userGuid as empty, so both
                                // cases become BAD_REQUEST with the GUID kept as data.
                                forgotPasswordGuidLiveData!!.postValue(
                                        NetworkResource.error(
                                                NetworkStatus.BAD_REQUEST,
                                                null,
                                                forgotPasswordGuidLiveData!!.value!!.data
                                        )
                                )
                            }
                        },
                        { throwable ->
                            Timber.e(throwable)

                            // Only Exceptions are mapped to a status, so other Throwables are just
                            // logged and leave the resource in its loading state.
                            if (throwable is Exception) {
                                forgotPasswordGuidLiveData!!.postValue(
                                        NetworkResource.error(
                                                NetworkingExceptionUtils
                                                        .convertExceptionToNetworkStatus(throwable),
                                                null,
                                                forgotPasswordGuidLiveData!!.value!!.data
                                        )
                                )
                            }
                        }
                )
    }

    /**
     * The password is RSA-encrypted before it goes into Body.encryptedPassword.
     */
    fun changePassword(password: String) {
        // Because this sets value directly, the method must be called on the main thread, and
        // observers see LOADING before the result is posted.
        networkStatusHandler.getNetworkStatus().value = NetworkStatus.LOADING

        // The function turns the installation id into a request, whose blocking
        // loadDataFromNetwork runs inside map before the result is reduced to Unit for the success
        // callback.
        disposables += getUniqueInstallationId()
                .flatMap(ChangePasswordViewModelFunction(this, password))
                .map({ request -> request.loadDataFromNetwork() })
                .map({ Unit })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response ->
                            networkStatusHandler.getNetworkStatus().postValue(NetworkStatus.SUCCESS)
                        },
                        { throwable ->
                            Timber.e(throwable)

                            // The exception goes to the delegate first, and then the converted
                            // status is posted; non-Exception Throwables leave the status at
                            // LOADING.
                            if (throwable is Exception) {
                                handleException(throwable)
                                networkStatusHandler.getNetworkStatus()
                                        .postValue(NetworkingExceptionUtils
                                                .convertExceptionToNetworkStatus
                                                (throwable))
                            }
                        }
                )
    }

    companion object {

        const val TAG = "ChangePasswordViewModel"
    }
}
