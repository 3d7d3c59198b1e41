/*
 * Holds the dashboard's observable state, with each LiveData created lazily by its getter on first
 * request and kept for the ViewModel's life. The search parameters are the hub: getSearchParams
 * seeds them with a fresh SearchShop, the zip-code and location updaters change that one object
 * and set it again to notify observers, and getInStoreMerchants registers them as a source of the
 * repository's merchant LiveData. The wellness flag comes from an Rx subscription to the features
 * repository that is held in disposables, and onCleared releases both that subscription and the
 * merchant source link.
 */
package com.valtavio.consumer.features.dashboard.viewmodels

import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valtavio.consumer.common.extensions.addTo
import com.valtavio.consumer.features.accounts.models.Account
import com.valtavio.consumer.features.accounts.models.AccountsRepository
import com.valtavio.consumer.features.location.LocationRepository
import com.valtavio.consumer.features.merchants.models.Merchant
import com.valtavio.consumer.features.merchants.models.MerchantsRepository
import com.valtavio.consumer.features.search.models.SearchShop
import com.valtavio.consumer.features.shared.models.Feature
import com.valtavio.consumer.features.shared.models.FeaturesRepository
import com.valtavio.consumer.features.terms.TermsFragmentObserver
import com.valtavio.consumer.networking.NetworkResource
import com.valtavio.consumer.networking.NetworkStatus
import io.reactivex.disposables.CompositeDisposable
import java.util.LinkedHashMap

class DashboardViewModel : ViewModel() {

    companion object {
        const val TAG = "DashboardViewModel"
    }


    // region Data Members
    // ============================

    private val featuresRepository = FeaturesRepository
    private val locationRepository = LocationRepository
    private val accountsRepository = AccountsRepository
    val merchantsRepository = MerchantsRepository

    /**
     * Collects the Rx subscriptions made here so that onCleared can end them together.
     */
    private val disposables = CompositeDisposable()

    var searchParamsLiveData: MutableLiveData<SearchShop>? = null
    var inStoreMerchantsLiveData: MediatorLiveData<LinkedHashMap<String, Merchant>>? = null
    var accountsLiveData: MutableLiveData<NetworkResource<LinkedHashMap<String, Account>>>? = null
    var showWellnessLiveData: MutableLiveData<Boolean>? = null
    var locationLiveData: MutableLiveData<Location>? = null

    // ============================
    // endregion


    // region Lifecycle
    // ============================

    override fun onCleared() {
        // Stops the features subscription so it no longer writes to showWellnessLiveData after the
        // ViewModel is cleared.
        disposables.dispose()
        // Detaches the search-params source, which the repository-provided merchant LiveData would
        // otherwise keep holding after this ViewModel is gone.
        searchParamsLiveData?.let { inStoreMerchantsLiveData?.removeSource(it) }
    }

    // ============================
    // endregion


    // region Getters and Setters
    // ============================

    fun getSearchParams(): MutableLiveData<SearchShop> {
        if (searchParamsLiveData == null) {
            searchParamsLiveData = MutableLiveData()
            // Seeding a non-null value here is what lets the update methods dereference value with
            // !!.
            searchParamsLiveData!!.value = SearchShop()
        }
        return searchParamsLiveData!!
    }

    fun getInStoreMerchants(): LiveData<LinkedHashMap<String, Merchant>> {
        if (inStoreMerchantsLiveData == null) {
            // Uses the repository's own LiveData instance, so the source added below is attached
            // to that instance.
            inStoreMerchantsLiveData = merchantsRepository.inStoreMerchants
            // Every change to the search parameters, including those made by the update methods,
            // is passed to the TermsFragmentObserver built with this ViewModel.
            inStoreMerchantsLiveData!!.addSource(getSearchParams(), TermsFragmentObserver(this))
        }
        return inStoreMerchantsLiveData!!
    }

    fun getSavingsAccounts(): LiveData<NetworkResource<LinkedHashMap<String, Account>>> {
        if (accountsLiveData == null) {
            // Requested from the repository only once; later calls return the same LiveData.
            accountsLiveData = accountsRepository.getSavingsAccounts()
        }
        return accountsLiveData!!
    }

    fun showWellness(): LiveData<Boolean> {
        if (showWellnessLiveData == null) {
            showWellnessLiveData = MutableLiveData()
            // Only successful emissions reach the subscriber, which sets whether the wellness
            // feature is among them. The value stays null until one arrives, and errors are
            // ignored.
            featuresRepository.getFeatures()
                    .filter { it.status == NetworkStatus.SUCCESS }
                    .subscribe({
                        showWellnessLiveData?.value = it.data?.containsKey(Feature.TYPE_WELLNESS) == true
                    }, {})
                    .addTo(disposables)
        }
        return showWellnessLiveData!!
    }

    fun updateSearchParamsZipCode(zipCode: String) {
        // The same SearchShop instance is changed in place. Setting it again on the next lines is
        // what makes observers fire, because LiveData emits on each setValue even when the
        // reference is unchanged.
        val currentSearchParams = getSearchParams().value!!
        currentSearchParams.zipCode = zipCode
        searchParamsLiveData?.value = currentSearchParams
    }

    fun updateUserLocation(location: Location) {
        if (locationLiveData == null) {
            // Created only on the first location update.
            locationLiveData = locationRepository.getLocation()
        }
        locationLiveData!!.value = location
        val currentSearchParams = getSearchParams().value!!
        // The setter, not the public field, so the search is made at this location too.
        currentSearchParams.setUserLocation(location)
        searchParamsLiveData?.value = currentSearchParams
    }

    // ============================
    // endregion

}
