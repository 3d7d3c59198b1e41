/*
 * Loads merchant categories from the network once and publishes them through two LiveData holders:
 * the raw lookup list, and the same entries as id and name suggestions. Whichever getter runs
 * first creates both holders and starts the load, since onSuccess posts to both. The load resolves
 * an installation id, builds and runs an authenticated request on the io scheduler, and delivers
 * the result on the main thread.
 */
package com.valtavio.consumer.features.merchants.models;

import android.annotation.SuppressLint;

import androidx.lifecycle.MutableLiveData;

import com.valtavio.consumer.common.extensions.TaskExtensionsKt;
import com.valtavio.consumer.features.merchants.networking.MerchantFilterCategoriesRequest;
import com.valtavio.consumer.features.pushnotifications.PushNotificationRegistrationHelper;
import com.valtavio.consumer.features.search.models.Suggestion;
import com.valtavio.consumer.features.shared.models.Lookup;
import com.valtavio.consumer.features.shared.models.LookupList;
import com.valtavio.consumer.networking.HttpHeadersPool;
import com.valtavio.consumer.networking.NetworkRequest;
import com.valtavio.consumer.utilities.Environment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import timber.log.Timber;

public class MerchantCategoriesRepository {

    /**
     * Both holders are public and are created together by whichever getter runs first.
     */
    public MutableLiveData<LookupList> merchantCategoriesLiveData;
    public MutableLiveData<ArrayList<Suggestion>> merchantCategoriesSuggestionLiveData;

    /**
     * Only a call that finds the holder null starts a load, and only that call's searchText is
     * passed on; later calls return the same holder without reloading.
     */
    public MutableLiveData<LookupList> getMerchantCategories(String searchText) {
        if (merchantCategoriesLiveData == null) {
            merchantCategoriesLiveData = new MutableLiveData<>();
            merchantCategoriesSuggestionLiveData = new MutableLiveData<>();
            loadMerchantCategories(searchText);
        }
        return merchantCategoriesLiveData;
    }

    /**
     * Mirrors getMerchantCategories with the two holders swapped; both must exist before loading
     * because onSuccess posts to both and would throw on a null one.
     */
    public MutableLiveData<ArrayList<Suggestion>> getMerchantCategoriesAsSuggestions(String searchText) {
        if (merchantCategoriesSuggestionLiveData == null) {
            merchantCategoriesSuggestionLiveData = new MutableLiveData<>();
            merchantCategoriesLiveData = new MutableLiveData<>();
            loadMerchantCategories(searchText);
        }
        return merchantCategoriesSuggestionLiveData;
    }

    @SuppressLint("CheckResult")
    public final void loadMerchantCategories(String searchText) {
        // The installation id is resolved first and then goes into the request headers. A failure
        // at any step reaches onError, which logs and drops the holders so that the next getter
        // call loads again.
        TaskExtensionsKt.toDeferedSingle(PushNotificationRegistrationHelper.getUniqueInstallationId())
                .map(deviceGuid -> new MerchantFilterCategoriesRequest(new NetworkRequest.Params(Environment.getInstance().getApiUrl(),
                        HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(MerchantFilterCategoriesRequest.HTTP_METHOD, deviceGuid))).loadDataFromNetwork())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<LookupList>() {
                    @Override
                    public void onSuccess(LookupList categories) {
                        merchantCategoriesLiveData.postValue(categories);

                        // Each lookup becomes a suggestion keyed by its id as decimal text, so id
                        // 7 named Dining turns into Suggestion("7", "Dining"), and an empty
                        // category list posts an empty suggestion list.
                        ArrayList<Suggestion> suggestions = new ArrayList<>();
                        for (Lookup lookup : categories) {
                            suggestions.add(new Suggestion(String.valueOf(lookup.getId()), lookup.getName()));
                        }
                        merchantCategoriesSuggestionLiveData.postValue(suggestions);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.e(e);
                        // Observers still attached to the dropped holders keep their old value, or
                        // none, since nothing more is posted to them.
                        merchantCategoriesLiveData = null;
                        merchantCategoriesSuggestionLiveData = null;
                    }
                });
    }
}
