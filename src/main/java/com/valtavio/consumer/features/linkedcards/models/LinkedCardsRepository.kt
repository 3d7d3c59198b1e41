package com.valtavio.consumer.features.linkedcards.models

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.valtavio.consumer.common.extensions.toDeferedSingle
import com.valtavio.consumer.networking.NetworkResource
import com.valtavio.consumer.networking.NetworkStatus
import com.valtavio.consumer.features.pushnotifications.PushNotificationRegistrationHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.Unit

/**
 * Process-wide singleton: its LiveData outlive any one screen until clearLoggedInUserData drops
 * them.
 */
object LinkedCardsRepository {
    private const val TAG = "LinkedCardsRepository"

    private var linkedCardsLiveData: MutableLiveData<NetworkResource<List<LinkedCard>>>? = null

    private var linkCardStatusLiveData: MutableLiveData<NetworkResource<Unit>>? = null

    /**
     * The next getLinkCardStatus builds a fresh LiveData, so a past link result is not replayed to
     * a new observer.
     */
    fun clearLinkCardStatus() {
        linkCardStatusLiveData = null
    }

    fun clearLoggedInUserData() {
        linkedCardsLiveData = null
        linkCardStatusLiveData = null
    }

    fun getLinkCardStatus(): LiveData<NetworkResource<Unit>> {
        linkCardStatusLiveData?.let { this.linkCardStatusLiveData = it } ?: run {
            this.linkCardStatusLiveData = MutableLiveData<NetworkResource<Unit>>()
            // A fresh status starts as an UNKNOWN error, so observers get a value before any link
            // attempt.
            this.linkCardStatusLiveData?.value = NetworkResource.error(NetworkStatus.UNKNOWN, null, null)
        }
        return linkCardStatusLiveData?.let { this.linkCardStatusLiveData = it; it }!!
    }

    fun getLinkedCards(): MutableLiveData<NetworkResource<List<LinkedCard>>> {
        // Only the first call, or the first after clearing, starts a load; later calls return the
        // cached LiveData.
        linkedCardsLiveData?.let { this.linkedCardsLiveData = it } ?:
            run { this.linkedCardsLiveData = MutableLiveData<NetworkResource<List<LinkedCard>>>(); loadLinkedCards() }
        return linkedCardsLiveData?.let { this.linkedCardsLiveData = it; it }!!
    }

    @SuppressLint("CheckResult")
    fun linkCard(cardToLink: CardToLink) {
        // Skipped if no status LiveData exists yet; the request still runs.
        linkCardStatusLiveData?.value = NetworkResource.loading(Unit)
        PushNotificationRegistrationHelper.getUniqueInstallationId().toDeferedSingle()
        .flatMap { linkCardFunction(cardToLink) }
        .map { Unit }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            linkCardSuccess,
            linkCardError
        )
    }

    /**
     * The subscription is not kept, so a started request cannot be cancelled.
     */
    @SuppressLint("CheckResult")
    fun loadLinkedCards() {
        linkedCardsLiveData?.value = NetworkResource.loading(null)
        PushNotificationRegistrationHelper.getUniqueInstallationId().toDeferedSingle()
        .flatMap { loadCardsFunction() }
        .map(loadCardsMapper)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            loadCardsSuccess,
            loadCardsError
        )

    }

    fun refreshData() {
        loadLinkedCards()
    }

    @SuppressLint("CheckResult")
    fun unlinkCard(linkedCardGuid: String) {

        // No loading state is posted for unlink; the request starts once the installation id
        // resolves.
        PushNotificationRegistrationHelper.getUniqueInstallationId().toDeferedSingle()
            .flatMap { unlinkCardSingle(linkedCardGuid, it) }
            .map { Unit }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                unlinkCardSuccess(linkedCardGuid),
                unlinkCardError
            )


    }
}
