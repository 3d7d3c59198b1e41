/*
 * Backs the shop search screen with LiveData for the search parameters, merchant categories,
 * merchant and location suggestions, and whether the user picked a location suggestion. A
 * suggestion lookup first turns the installation ID into a device GUID, then builds a request
 * through RequestFactories, runs it on the IO scheduler and delivers the result on the main
 * thread. Each kind of suggestion keeps one subscription, which is disposed when a newer query
 * starts and again in onCleared. setSearchParams must run before getSearchParams or any update
 * method; the update methods edit the stored SearchShop in place and re-emit it.
 */
package com.valtavio.consumer.features.merchants.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.valtavio.consumer.R;
import com.valtavio.consumer.common.extensions.TaskExtensionsKt;
import com.valtavio.consumer.features.merchants.models.MerchantCategoriesRepository;
import com.valtavio.consumer.features.pushnotifications.PushNotificationRegistrationHelper;
import com.valtavio.consumer.features.search.models.LocationSuggestion;
import com.valtavio.consumer.features.search.models.MerchantSuggestion;
import com.valtavio.consumer.features.search.models.SearchShop;
import com.valtavio.consumer.features.search.models.Suggestion;
import com.valtavio.consumer.features.search.networking.LocationSuggestionsRequest;
import com.valtavio.consumer.features.search.networking.MerchantSuggestionsRequest;
import com.valtavio.consumer.features.users.RequestFactories;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import timber.log.Timber;

public class ShopSearchViewModel extends AndroidViewModel
{
    /**
     * setSearchParams replaces this object each time, so observers attached to an earlier instance
     * stop receiving values.
     */
    public MutableLiveData<SearchShop> searchParamsLiveData;
    public MutableLiveData<ArrayList<Suggestion>> merchantCategoriesLiveData;
    public MutableLiveData<ArrayList<MerchantSuggestion>> merchantSuggestionsLiveData;
    public MutableLiveData<ArrayList<LocationSuggestion>> locationSuggestionsLiveData;
    public MutableLiveData<Boolean> userChoseALocationSuggestionLiveData;
    public MerchantCategoriesRepository merchantCategoriesRepository;
    /**
     * Holds only the latest location suggestion subscription; each new location query disposes and
     * replaces it, and onCleared disposes that one.
     */
    public Disposable disposable;
    /**
     * Latest merchant suggestion subscription, replaced and disposed the same way as disposable
     * but only for merchant queries.
     */
    private Disposable merchantDisposable;

    public ShopSearchViewModel(Application application) {
        super(application);
        merchantCategoriesRepository = new MerchantCategoriesRepository();
    }


    /**
     * Returns the location suggestion LiveData without starting a query, creating it on first use
     * so observers can attach before any search runs.
     */
    public MutableLiveData<ArrayList<LocationSuggestion>> getLocationSuggestions() {
        if (locationSuggestionsLiveData == null) {
            locationSuggestionsLiveData = new MutableLiveData<>();
        }

        return locationSuggestionsLiveData;
    }

    public MutableLiveData<ArrayList<LocationSuggestion>> getLocationSuggestions(String query) {
        if (locationSuggestionsLiveData == null) {
            locationSuggestionsLiveData = new MutableLiveData<>();
        }

        // don't make the server call if we are looking for the "Current Location"
        if (!getApplication().getString(R.string.shop_search_current_location).equalsIgnoreCase(query)) {

            // The installation ID becomes a Single of the device GUID, flatMap turns the query and
            // GUID into a request Single, and map performs the blocking network load, which
            // subscribeOn places on the IO scheduler.
            Single<ArrayList<LocationSuggestion>> single =
                    TaskExtensionsKt.toDeferedSingle(PushNotificationRegistrationHelper.getUniqueInstallationId())
                            .flatMap(deviceGuid -> (Single<LocationSuggestionsRequest>) new RequestFactories(query, 10).apply(deviceGuid))
                            .<ArrayList<LocationSuggestion>>map(LocationSuggestionsRequest::loadDataFromNetwork)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread());


            DisposableSingleObserver<ArrayList<LocationSuggestion>> disposableSingleObserver =
                    new DisposableSingleObserver<ArrayList<LocationSuggestion>>() {

                        @Override
                        public void onSuccess(@NonNull ArrayList<LocationSuggestion> locationSuggestions) {
                            locationSuggestionsLiveData.postValue(locationSuggestions);
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            Timber.e(e);
                            // On failure observers receive an empty list instead of the previous
                            // query's suggestions.
                            locationSuggestionsLiveData.postValue(new ArrayList<>());
                        }
                    };

            // The previous subscription is disposed before the new one starts, so an older, slower
            // query cannot post its results after a newer one.
            if (disposable != null) {
                disposable.dispose();
            }
            single.subscribe(disposableSingleObserver);

            // Disposes and replaces any earlier location subscription held here.
            disposable = disposableSingleObserver;
        }

        return locationSuggestionsLiveData;
    }

    /**
     * Categories are requested from the repository once, with the localized all-categories title;
     * later calls return the same LiveData.
     */
    public LiveData<ArrayList<Suggestion>> getMerchantCategories() {
        if (merchantCategoriesLiveData == null) {
            String title = getApplication().getString(R.string.all_categories);
            merchantCategoriesLiveData = merchantCategoriesRepository.getMerchantCategoriesAsSuggestions(title);
        }

        return merchantCategoriesLiveData;
    }

    public MutableLiveData<ArrayList<MerchantSuggestion>> getMerchantSuggestions() {
        if (merchantSuggestionsLiveData == null) {
            merchantSuggestionsLiveData = new MutableLiveData<>();
        }

        return merchantSuggestionsLiveData;
    }

    public MutableLiveData<ArrayList<MerchantSuggestion>> getMerchantSuggestions(String query) {
        if (merchantSuggestionsLiveData == null) {
            merchantSuggestionsLiveData = new MutableLiveData<>();
        }


        // This follows the same chain as the location lookup, but it has no current-location
        // check, so every query reaches the server.
        Single<ArrayList<MerchantSuggestion>> single =
                TaskExtensionsKt.toDeferedSingle(PushNotificationRegistrationHelper.getUniqueInstallationId())
                        .flatMap(deviceGuid -> (Single<MerchantSuggestionsRequest>) new RequestFactories(query, 7).apply(deviceGuid))
                        .<ArrayList<MerchantSuggestion>>map(MerchantSuggestionsRequest::loadDataFromNetwork)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());

        DisposableSingleObserver<ArrayList<MerchantSuggestion>> disposableSingleObserver =
                new DisposableSingleObserver<ArrayList<MerchantSuggestion>>() {

                    @Override
                    public void onSuccess(@NonNull ArrayList<MerchantSuggestion> merchantSuggestions) {
                        merchantSuggestionsLiveData.postValue(merchantSuggestions);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Errors are only logged here, so unlike location suggestions the LiveData
                        // keeps its last value.
                        Timber.e(e);
                    }
                };

        if (merchantDisposable != null) {
            merchantDisposable.dispose();
        }
        single.subscribe(disposableSingleObserver);

        merchantDisposable = disposableSingleObserver;


        return merchantSuggestionsLiveData;
    }

    /**
     * Throws instead of creating a default value, so setSearchParams must have run first.
     */
    public MutableLiveData<SearchShop> getSearchParams() {
        if (searchParamsLiveData == null) {
            throw new IllegalStateException("Search Params have not been set");
        }

        return searchParamsLiveData;
    }

    /**
     * This starts at false when created here, but setUserChoseALocationSuggestion can also create
     * it and sets only the value it is given.
     */
    public LiveData<Boolean> getUserChoseALocationSuggestion() {
        if (userChoseALocationSuggestionLiveData == null) {
            userChoseALocationSuggestionLiveData = new MutableLiveData<>();
            userChoseALocationSuggestionLiveData.setValue(false);
        }
        return this.userChoseALocationSuggestionLiveData;
    }

    @Override
    public void onCleared() {
        // Each subscription is disposed on its own, so a pending location or merchant request
        // cannot post after the ViewModel is gone.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        if (merchantDisposable != null && !merchantDisposable.isDisposed()) {
            merchantDisposable.dispose();
        }
    }

    /**
     * Re-emits the current category list unchanged so observers run again, and throws if
     * getMerchantCategories was never called.
     */
    public void refreshMerchantCategories() {
        if (merchantCategoriesLiveData == null) {
            throw new IllegalStateException("merchantCategoriesLiveData was never initialized");
        }
        ArrayList<Suggestion> categories =  merchantCategoriesLiveData.getValue();
        merchantCategoriesLiveData.setValue(categories);
    }

    public void setSearchParams(SearchShop searchParams) {
        searchParamsLiveData = new MutableLiveData<>();
        searchParamsLiveData.setValue(searchParams);
    }

    public void setUserChoseALocationSuggestion(boolean userChose) {
        if (userChoseALocationSuggestionLiveData == null) {
            userChoseALocationSuggestionLiveData = new MutableLiveData<>();
        }

        userChoseALocationSuggestionLiveData.setValue(userChose);
    }

    /**
     * The SearchShop held by the LiveData is mutated and then set again so observers are notified;
     * this throws NullPointerException if setSearchParams has not run. The other update methods
     * work the same way.
     */
    public void updateCategory(Suggestion category) {
        SearchShop searchParams = searchParamsLiveData.getValue();
        searchParams.setCategory(category);
        searchParamsLiveData.setValue(searchParams);
    }

    public void updateMerchant(Suggestion merchant) {
        SearchShop searchParams = searchParamsLiveData.getValue();
        searchParams.setMerchant(merchant);
        searchParamsLiveData.setValue(searchParams);
    }

    public void updateMerchantQuery(String merchantQuery) {
        SearchShop searchParams = searchParamsLiveData.getValue();
        searchParams.setMerchantQuery(merchantQuery);
        searchParamsLiveData.setValue(searchParams);
    }

    public void updateSearchLocation(LocationSuggestion location) {
        SearchShop searchParams = searchParamsLiveData.getValue();
        searchParams.setSearchLocation(location);
        searchParamsLiveData.setValue(searchParams);
    }
}
