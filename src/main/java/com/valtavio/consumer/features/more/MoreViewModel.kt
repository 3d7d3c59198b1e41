/*
 * Backs the More screen by exposing feature lists, wellness flags, the wellness account and a
 * loading flag as LiveData. Each public property's getter subscribes to a repository stream on the
 * io scheduler and delivers results on the main thread. It then writes the result into its private
 * MutableLiveData and returns that LiveData, so every read of a property starts a new
 * subscription. All subscriptions go into one CompositeDisposable, which is disposed when the
 * ViewModel is cleared.
 */
package com.valtavio.consumer.features.more

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.valtavio.consumer.common.extensions.addTo
import com.valtavio.consumer.data.models.Features
import com.valtavio.consumer.data.models.WellnessAccountK
import com.valtavio.consumer.data.repos.FeaturesRepositoryK
import com.valtavio.consumer.data.repos.WellnessAccountRepositoryK

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

class MoreViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Collects every subscription made by the getters and grows with each property read until
     * onCleared.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()
    private val repo: FeaturesRepositoryK = FeaturesRepositoryK
    private val accountRepo: WellnessAccountRepositoryK = WellnessAccountRepositoryK

    private val _profileItems = MutableLiveData<List<Features.Feature.FeatureSub>>()
    private val _terms = MutableLiveData<List<Features.Feature.FeatureSub>>()
    private val _contactInfo = MutableLiveData<List<Features.Feature.FeatureSub>>()
    private val _deleteAccountContactInfo = MutableLiveData<List<Features.Feature.FeatureSub>>()
    /**
     * One flag is shared by the four loaders that set it true and by notificationSettings. It
     * therefore turns false as soon as any of them finishes or fails, even if others are still
     * loading.
     */
    private val _loadingState = MutableLiveData<Boolean>()

    private val _isWellness = MutableLiveData<Boolean>()
    private val _wellnessAccount = MutableLiveData<WellnessAccountK>()

    private val _notificationSettings = MutableLiveData<List<Features.Feature.FeatureSub>>()

    /**
     * Errors are only logged, so _isWellness keeps its previous value, or has no value if none has
     * arrived yet.
     */
    val isWellness: LiveData<Boolean> get() {
        repo.isWellness
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { isWellness -> this._isWellness.value = isWellness },
                        Consumer { Timber.e(it) })
                .addTo(disposables)
        return _isWellness
    }

    val wellnessAccount: LiveData<WellnessAccountK> get() {
        accountRepo.getWellnessAccount()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { wellnessAccount -> this._wellnessAccount.value = wellnessAccount },
                        Consumer { Timber.e(it) })
                .addTo(disposables)
        return _wellnessAccount
    }

    /**
     * Unlike the getters below, this one does not set the loading flag true first, yet it still
     * clears the flag when the stream emits or fails.
     */
    val notificationSettings: LiveData<List<Features.Feature.FeatureSub>> get() {
        repo.notificationSettings
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { r ->
                    _loadingState.value = false
                    _notificationSettings.value = r
                }, Consumer {
                    _loadingState.value = false
                    Timber.e(it)
                })
                .addTo(disposables)
        return _notificationSettings
    }

    val loadingState : LiveData<Boolean> get() {
        return _loadingState
    }

    val profileItems: LiveData<List<Features.Feature.FeatureSub>> get() {
        // The flag is set before subscribing so observers see loading during the request; both
        // callbacks reset it, so a failure does not leave it true.
        _loadingState.value = true
        repo.profileFeatures
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { r ->
                    _loadingState.value = false
                    _profileItems.value = r
                }, Consumer {
                    _loadingState.value = false
                    Timber.e(it)
                })
                .addTo(disposables)
        return _profileItems
    }

    val terms: LiveData<List<Features.Feature.FeatureSub>> get() {
        // Follows the same pattern as profileItems: on error the old list stays, and only the log
        // and the loading flag change.
        _loadingState.value = true
        repo.terms
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { r ->
                    _loadingState.value = false
                    _terms.value = r
                }, Consumer {
                    _loadingState.value = false
                    Timber.e(it)
                })
                .addTo(disposables)
        return _terms
    }

    val contactInfo: LiveData<List<Features.Feature.FeatureSub>> get() {
        _loadingState.value = true
        repo.contactInfo
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { r ->
                    _loadingState.value = false
                    _contactInfo.value = r
                }, Consumer {
                    _loadingState.value = false
                    Timber.e(it)
                })
                .addTo(disposables)
        return _contactInfo
    }

    val deleteAccountContactInfo: LiveData<List<Features.Feature.FeatureSub>> get() {
        _loadingState.value = true
        repo.deleteAccountContactInfo
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { r ->
                    _loadingState.value = false
                    _deleteAccountContactInfo.value = r
                }, Consumer {
                    _loadingState.value = false
                    Timber.e(it)
                })
                .addTo(disposables)
        return _deleteAccountContactInfo
    }

    override fun onCleared() {
        // Disposing stops pending streams so no callback writes to the LiveData after the
        // ViewModel is gone. A disposed CompositeDisposable disposes anything added later right
        // away, so getter calls made after this point never deliver.
        disposables.dispose()
    }

}
