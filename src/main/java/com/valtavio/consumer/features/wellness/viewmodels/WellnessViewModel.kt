/*
 * Exposes the wellness account, activity summaries, wellness feature resources, multipurse flag,
 * purse list and close-button flag to the UI as LiveData. Each getter creates its LiveData on the
 * first call and subscribes once to a repository stream, so later calls reuse that instance and
 * make no new request. Rx callbacks update the LiveData with postValue, and results are wrapped in
 * NetworkResource wherever a status applies. Account and activity subscriptions live in dedicated
 * observer fields, the rest in a CompositeDisposable, and onCleared disposes both.
 */
package com.valtavio.consumer.features.wellness.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valtavio.consumer.common.extensions.plusAssign
import com.valtavio.consumer.features.shared.models.Feature
import com.valtavio.consumer.features.shared.models.FeaturesRepository
import com.valtavio.consumer.features.wellness.models.WellnessAccount
import com.valtavio.consumer.features.wellness.models.WellnessActivitiesSummary
import com.valtavio.consumer.features.wellness.models.WellnessPurse
import com.valtavio.consumer.features.wellness.models.WellnessRepository
import com.valtavio.consumer.features.wellness.models.WellnessResources
import com.valtavio.consumer.networking.NetworkResource
import com.valtavio.consumer.networking.NetworkStatus
import com.valtavio.consumer.networking.NetworkingExceptionUtils
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.internal.functions.Functions
import io.reactivex.observers.DisposableObserver
import timber.log.Timber

class WellnessViewModel : ViewModel() {
    companion object {
        private const val TAG = "WellnessVM"
    }

    private val featuresRepository = FeaturesRepository
    private val wellnessRepository = WellnessRepository
    /**
     * Holds the feature and purse subscriptions; the account and activity observers are kept
     * outside it and disposed on their own in onCleared.
     */
    private val disposables = CompositeDisposable()
    /**
     * Each LiveData field stays null until its getter first runs, so null means no subscription
     * has been made yet.
     */
    private var wellnessAccountLiveData: MutableLiveData<NetworkResource<WellnessAccount>>? = null
    private var wellnessAccountObserver: DisposableObserver<NetworkResource<WellnessAccount>>? = null
    private var wellnessActivitiesLiveData: MutableLiveData<NetworkResource<List<WellnessActivitiesSummary>>>? = null
    private var wellnessActivitiesObserver: DisposableObserver<NetworkResource<List<WellnessActivitiesSummary>>>? = null
    private var wellnessFeatureLiveData: MutableLiveData<NetworkResource<WellnessResources>>? = null
    private var wellnessHasMultipurseLiveData: MutableLiveData<NetworkResource<Boolean>>? = null
    private var wellnessPursesLiveData : MutableLiveData<List<WellnessPurse>>? = null
    private var hideCloseButtonLiveData: MutableLiveData<Boolean>? = null

    fun getWellnessAccount(): LiveData<NetworkResource<WellnessAccount>> {
        // Only the first call creates the LiveData and subscribes; repeated calls return the same
        // instance without another subscription.
        if(wellnessAccountLiveData == null) {
            wellnessAccountLiveData = MutableLiveData()
            wellnessAccountObserver = object : DisposableObserver<NetworkResource<WellnessAccount>>() {
                override fun onComplete() {
                    //do nothing
                }

                override fun onError(e: Throwable) {
                    Timber.e(e)
                    // Only Exceptions post an error state, and other Throwables are just logged.
                    // The error carries the data last held by the LiveData, so observers can keep
                    // showing it.
                    if (e is Exception) {
                        wellnessAccountLiveData?.postValue(NetworkResource.error(NetworkingExceptionUtils.convertExceptionToNetworkStatus(e), null, wellnessAccountLiveData?.value?.data))
                    }
                }

                override fun onNext(wellnessAccount: NetworkResource<WellnessAccount>) {
                    // Re-wraps the emitted resource, keeping both its status and its data.
                    wellnessAccountLiveData?.postValue(NetworkResource.copyStatusForDataTransformation(wellnessAccount, wellnessAccount.data))
                }
            }
            // This subscription is made outside the CompositeDisposable, and the stored observer
            // is what lets onCleared dispose it.
            wellnessRepository.getWellnessAccount().subscribe(wellnessAccountObserver!!)
        }
        return wellnessAccountLiveData!!
    }

    fun getWellnessActivities(): LiveData<NetworkResource<List<WellnessActivitiesSummary>>> {
        if(wellnessActivitiesLiveData == null) {
            wellnessActivitiesLiveData = MutableLiveData()
            wellnessActivitiesObserver = object : DisposableObserver<NetworkResource<List<WellnessActivitiesSummary>>>() {
                override fun onComplete() {
                    //do nothing
                }

                override fun onError(e: Throwable) {
                    Timber.e(e)
                    // Same rule as the account stream: a non-Exception Throwable leaves the
                    // LiveData unchanged.
                    if (e is Exception) {
                        wellnessActivitiesLiveData?.postValue(NetworkResource.error(NetworkingExceptionUtils.convertExceptionToNetworkStatus(e), null, wellnessActivitiesLiveData?.value?.data))
                    }
                }

                override fun onNext(wellnessActivities: NetworkResource<List<WellnessActivitiesSummary>>) {
                    wellnessActivitiesLiveData?.postValue(NetworkResource.copyStatusForDataTransformation(wellnessActivities, wellnessActivities.data))
                }
            }
            wellnessRepository.getWellnessActivities().subscribe(wellnessActivitiesObserver!!)
        }
        return wellnessActivitiesLiveData!!
    }

    fun getWellnessFeature() : LiveData<NetworkResource<WellnessResources>> {
        if (wellnessFeatureLiveData == null) {
            wellnessFeatureLiveData = MutableLiveData()
            // Passes onNext, onError, onComplete and onSubscribe handlers, ignores completion and
            // subscription, and adds the resulting disposable to the composite.
            disposables += featuresRepository.getFeatures().subscribe({ networkResource ->
                networkResource.let {
                    when(it.status) {
                        NetworkStatus.SUCCESS -> {
                            // On success only the first child of the wellness feature becomes
                            // WellnessResources. If the wellness feature or its children are
                            // absent, nothing is posted and observers keep the previous value.
                            it.data?.get(Feature.TYPE_WELLNESS)?.childFeatures?.let { featuresList ->
                                wellnessFeatureLiveData?.postValue(NetworkResource.copyStatusForDataTransformation(it, WellnessResources(featuresList[0])))
                            }
                        }
                        else -> {
                            // Non-success statuses are forwarded with no data, so observers see
                            // only the status.
                            wellnessFeatureLiveData?.postValue(NetworkResource.copyStatusForDataTransformation(it, null))
                        }
                    }
                }
            }, {
                Timber.e(it)
                if (it is Exception) {
                    wellnessFeatureLiveData?.postValue(NetworkResource.error(NetworkingExceptionUtils.convertExceptionToNetworkStatus(it), null, wellnessFeatureLiveData?.value?.data))
                }
            }, Functions.EMPTY_ACTION, Functions.emptyConsumer())
        }
        return wellnessFeatureLiveData!!
    }

    fun getWellnessPurses() : LiveData<List<WellnessPurse>> {
        if (wellnessPursesLiveData == null) {
            wellnessPursesLiveData = MutableLiveData()
            // Purses are posted as a plain list with no status wrapper.
            disposables += wellnessRepository.loadWellnessPurses().subscribe({
                wellnessPursesLiveData?.postValue(it)
            }, {
                Timber.e(it)
                if (it is Exception) {
                    // A failing load posts an empty list, so observers cannot tell a failure apart
                    // from having no purses.
                    wellnessPursesLiveData?.postValue(emptyList())
                }
            })
        }
        return wellnessPursesLiveData!!
    }

    fun getMultiPurseFeature() : LiveData<NetworkResource<Boolean>> {
        if (wellnessHasMultipurseLiveData == null) {
            wellnessHasMultipurseLiveData = MutableLiveData()
            // Subscribes to the same features stream as getWellnessFeature, but separately, so
            // each LiveData has its own subscription.
            disposables += featuresRepository.getFeatures().subscribe({ networkResource ->
                networkResource.let {
                    when(it.status) {
                        NetworkStatus.SUCCESS -> {
                            // The size check guards the index. Children [a] give false without
                            // touching index 1, while [a, b] give true only when b's id matches.
                            it.data?.get(Feature.TYPE_WELLNESS)?.childFeatures?.let { featuresList ->
                                    // multipurse is supported when the second child feature has id 149
                                    val hasMultiPurseFeature = featuresList.size > 1 && featuresList[1].id == 149
                                    wellnessHasMultipurseLiveData?.postValue(NetworkResource.copyStatusForDataTransformation(it, hasMultiPurseFeature))
                            }
                        }
                        else -> {
                            // A non-success status is forwarded with a null flag, not false.
                            wellnessHasMultipurseLiveData?.postValue(NetworkResource.copyStatusForDataTransformation(it, null))
                        }
                    }
                }
            }, {
                Timber.e(it)
                if (it is Exception) {
                    wellnessHasMultipurseLiveData?.postValue(NetworkResource.error(NetworkingExceptionUtils.convertExceptionToNetworkStatus(it), null, wellnessHasMultipurseLiveData?.value?.data))
                }
            }, Functions.EMPTY_ACTION, Functions.emptyConsumer())
        }
        return wellnessHasMultipurseLiveData!!
    }

    fun hideCloseButton() : LiveData<Boolean> {
        if (hideCloseButtonLiveData == null) {
            // The LiveData is created already holding true through setValue, so the first call
            // must run on the main thread; nothing in this class changes the value later.
            hideCloseButtonLiveData = MutableLiveData<Boolean>().apply {
                value = true
            }
        }
        return hideCloseButtonLiveData!!
    }

    override fun onCleared() {
        // The two dedicated observers are disposed here because they are not in the composite.
        wellnessAccountObserver?.dispose()
        wellnessActivitiesObserver?.dispose()
        // Once disposed, the composite immediately disposes anything added to it later.
        disposables.dispose()
    }

    fun refreshData() {
        // The account and activity observers stay subscribed, so anything the repository emits
        // after refresh() reaches their LiveData. getWellnessPurses subscribes only if its
        // LiveData was never created; otherwise it just returns the existing one.
        wellnessRepository.refresh()
        this@WellnessViewModel.getWellnessPurses()
    }
}
