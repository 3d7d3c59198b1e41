/*
 * Holds the data for an email verification screen and runs the verify request. Progress is
 * reported through the networkStatus supplied by the delegated default status handler. verifyEmail
 * starts from the installation id and passes it through a retry step and a mapping step on the io
 * scheduler. It then hands the result or error to consumers on the main thread, and each step and
 * consumer is given this view model.
 */
package com.valtavio.consumer.features.authentication.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.valtavio.consumer.common.extensions.plusAssign
import com.valtavio.consumer.features.authentication.models.VerifyEmailData
import com.valtavio.consumer.networking.NetworkStatus
import com.valtavio.consumer.networking.NetworkStatusHandler
import com.valtavio.consumer.networking.NetworkStatusHandlerDefault
import com.valtavio.consumer.utilities.DeviceUtils.getUniqueInstallationId

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class VerifyEmailViewModel: ViewModel(), NetworkStatusHandler by NetworkStatusHandlerDefault() {

    companion object {
        const val TAG = "VerifyEmailViewModel"
    }

    private val disposables : CompositeDisposable = CompositeDisposable()

    private var verifyEmailDataLiveData: MutableLiveData<VerifyEmailData>? = null

    /**
     * Created on first access and shared with setVerifyEmailData, so whichever runs first creates
     * the instance the other uses.
     */
    val verifyEmailData: LiveData<VerifyEmailData> get() {
        if (verifyEmailDataLiveData == null) {
            verifyEmailDataLiveData = MutableLiveData()
        }

        return verifyEmailDataLiveData!!
    }

    fun setVerifyEmailData(data: VerifyEmailData) {
        if (verifyEmailDataLiveData == null) {
            verifyEmailDataLiveData = MutableLiveData()
        }

        // Uses setValue, not postValue, so this must be called on the main thread, and active
        // observers receive the value right away.
        verifyEmailDataLiveData!!.value = data
    }

    override fun onCleared() {
        disposables.dispose()
    }

    fun verifyEmail() {
        // Loading is posted before the chain is built, so the UI shows progress even while the
        // installation id is still pending.
        networkStatus.postValue(NetworkStatus.LOADING)
        // Added to disposables so onCleared cancels an in-flight request.
        disposables += getUniqueInstallationId()!!
            .flatMap(RetryWithDelayFunction(this))
            .map(FeaturesRepositoryMapper)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                VerifyEmailSuccessConsumer(this),
                VerifyEmailErrorConsumer(this)
            )

    }

}
