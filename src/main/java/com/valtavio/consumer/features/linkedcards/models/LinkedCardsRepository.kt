/*
 * Holds app-wide LiveData for the linked-card list and for the status of a link request, and runs
 * the link, load and unlink calls. Each call first gets the installation id and passes it as the
 * device guid into authenticated headers. It then does the request on the io scheduler and hands
 * the result to a consumer on the main thread. Both LiveData fields are created lazily by their
 * getters and set back to null by the clear methods, so a getter called after a clear starts from
 * a new LiveData.
 */
package com.valtavio.consumer.features.linkedcards.models

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.valtavio.consumer.common.extensions.toDeferedSingle
import com.valtavio.consumer.data.repos.FeaturesRepositoryKExternalSyntheticLambda15
import com.valtavio.consumer.features.giftcards.models.GiftCardsResultConsumer
import com.valtavio.consumer.features.linkedcards.networking.LinkCardRequest
import com.valtavio.consumer.features.linkedcards.networking.LinkedCardsRequest
import com.valtavio.consumer.features.linkedcards.networking.UnlinkCardRequest
import com.valtavio.consumer.features.merchants.views.MerchantRowViewConsumer
import com.valtavio.consumer.features.more.CardsConsumer
import com.valtavio.consumer.features.more.ContactFeatureConsumer
import com.valtavio.consumer.features.registration.SsnFragmentExternalSyntheticLambda0
import com.valtavio.consumer.networking.HttpHeadersPool
import com.valtavio.consumer.networking.NetworkRequest
import com.valtavio.consumer.networking.NetworkResource
import com.valtavio.consumer.networking.NetworkStatus
import com.valtavio.consumer.features.pushnotifications.PushNotificationRegistrationHelper
import com.valtavio.consumer.utilities.Environment
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import kotlin.Unit

object LinkedCardsRepository {
    private const val TAG = "LinkedCardsRepository"

    /**
     * Null until getLinkedCards runs; loadLinkedCards and its success consumer only write to it
     * when it is set.
     */
    var linkedCardsLiveData: MutableLiveData<NetworkResource<List<LinkedCard>>>? = null

    /**
     * Null until getLinkCardStatus runs, and again after either clear method; while null, linkCard
     * posts no loading state.
     */
    var linkCardStatusLiveData: MutableLiveData<NetworkResource<Unit>>? = null

    /**
     * The next getLinkCardStatus call then starts over from the initial error value, so an earlier
     * outcome is not shown again.
     */
    fun clearLinkCardStatus() {
        linkCardStatusLiveData = null
    }

    fun clearLoggedInUserData() {
        linkedCardsLiveData = null
        linkCardStatusLiveData = null
    }

    /**
     * A newly created status starts as an error with UNKNOWN status and null data until linkCard
     * sets it to loading; an existing one is returned unchanged.
     */
    fun getLinkCardStatus(): LiveData<NetworkResource<Unit>> {
        linkCardStatusLiveData?.let { this.linkCardStatusLiveData = it } ?: run {
            this.linkCardStatusLiveData = MutableLiveData<NetworkResource<Unit>>()
            this.linkCardStatusLiveData?.value = NetworkResource.error(NetworkStatus.UNKNOWN, null, null)
        }
        return linkCardStatusLiveData?.let { this.linkCardStatusLiveData = it; it }!!
    }

    /**
     * The first call creates the LiveData and starts a load, so observers first see loading; later
     * calls return the same instance without reloading.
     */
    fun getLinkedCards(): MutableLiveData<NetworkResource<List<LinkedCard>>> {
        linkedCardsLiveData?.let { this.linkedCardsLiveData = it } ?:
            run { this.linkedCardsLiveData = MutableLiveData<NetworkResource<List<LinkedCard>>>(); loadLinkedCards() }
        return linkedCardsLiveData?.let { this.linkedCardsLiveData = it; it }!!
    }

    @SuppressLint("CheckResult")
    fun linkCard(cardToLink: CardToLink) {
        // This uses setValue, so linkCard must be called on the main thread.
        linkCardStatusLiveData?.value = NetworkResource.loading(Unit)
        PushNotificationRegistrationHelper.getUniqueInstallationId().toDeferedSingle()
        .flatMap { linkCardFunction(cardToLink, it) }
        .map { Unit }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            linkCardSuccess,
            linkCardError
        )
    }

    @SuppressLint("CheckResult")
    fun loadLinkedCards() {
        // setValue here requires the main thread; when the list LiveData has not been created,
        // neither this loading state nor the later result is stored anywhere.
        linkedCardsLiveData?.value = NetworkResource.loading(null)
        // The request is built inside flatMap, so header creation and the network read in
        // loadCardsMapper run on the io scheduler chosen by subscribeOn.
        PushNotificationRegistrationHelper.getUniqueInstallationId().toDeferedSingle()
        .flatMap { loadCardsFunction(it) }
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

    /**
     * onDone runs on the main thread once the request has finished, whatever its outcome.
     */
    @SuppressLint("CheckResult")
    fun unlinkCard(linkedCardGuid: String, onDone: Action = Action {}) {

        // doFinally sits after observeOn and runs after the success or error consumer has been
        // called.
        PushNotificationRegistrationHelper.getUniqueInstallationId().toDeferedSingle()
            .flatMap { unlinkCardSingle(linkedCardGuid, it) }
            .map { Unit }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally(onDone)
            .subscribe(
                unlinkCardSuccess(linkedCardGuid),
                unlinkCardError
            )


    }

    // Builds the LinkCardRequest (financial session check, then the card to the old gateway) and
    // runs it.
    @Suppress("UNCHECKED_CAST")
    private fun linkCardFunction(cardToLink: CardToLink, deviceGuid: String) =
        (SsnFragmentExternalSyntheticLambda0(cardToLink).apply(deviceGuid) as Single<LinkCardRequest>)
            .map(FeaturesRepositoryKExternalSyntheticLambda15.LINKED_CARDS_REPOSITORY)

    private val linkCardSuccess = ContactFeatureConsumer.linkedCardsSuccess

    private val linkCardError = CardsConsumer.linkedCardsErrors

    /**
     * Builds the request with fresh authenticated headers for its HTTP method and the device guid;
     * nothing is sent until loadCardsMapper calls loadDataFromNetwork.
     */
    private fun loadCardsFunction(deviceGuid: String) = Single.just(LinkedCardsRequest(NetworkRequest.Params(Environment.getInstance().apiUrl,
        HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(LinkedCardsRequest.HTTP_METHOD, deviceGuid))))

    private val loadCardsMapper = Function<LinkedCardsRequest, List<LinkedCard>> { it.loadDataFromNetwork() }

    /**
     * postValue also works off the main thread; the value is dropped if the LiveData was cleared
     * meanwhile.
     */
    private val loadCardsSuccess = Consumer<List<LinkedCard>> { linkedCardsLiveData?.postValue(NetworkResource.success(it)) }

    private val loadCardsError = MerchantRowViewConsumer.linkedCardsErrorConsumer

    /**
     * The unlink call itself happens in map, on the io scheduler; unlinkCard then maps its result
     * to Unit.
     */
    private fun unlinkCardSingle(linkedCardGuid: String, deviceGuid: String) = Single.just(UnlinkCardRequest(NetworkRequest.Params(Environment.getInstance().apiUrl,
        HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(UnlinkCardRequest.HTTP_METHOD, deviceGuid)), linkedCardGuid))
        .map { it.loadDataFromNetwork() }

    // Removes the unlinked card from the loaded list.
    private fun unlinkCardSuccess(linkedCardGuid: String) = GiftCardsResultConsumer(linkedCardGuid, 2)

    private val unlinkCardError = CardsConsumer.instance

}
