/*
 * Holds the state of the shop screens: in-store and online merchant lists, their search
 * parameters, user location, linked cards, the selected merchant and an end-of-data flag. The
 * merchant lists are MediatorLiveData from MerchantsRepository that this class wires to its
 * search-parameter LiveData, so each new parameter value triggers a load, and a page number below
 * 2 first clears the list built so far. The update methods mutate the stored SearchShop in place
 * and set it again, which fires that reload.
 */
package com.valtavio.consumer.features.merchants.viewmodels;

import android.location.Location;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.valtavio.consumer.features.linkedcards.models.LinkedCard;
import com.valtavio.consumer.features.linkedcards.models.LinkedCardsRepository;
import com.valtavio.consumer.features.location.LocationRepository;
import com.valtavio.consumer.features.merchants.models.Merchant;
import com.valtavio.consumer.features.merchants.models.MerchantsRepository;
import com.valtavio.consumer.features.search.models.SearchShop;
import com.valtavio.consumer.networking.NetworkResource;

import java.util.LinkedHashMap;
import java.util.List;

public class ShopViewModel extends ViewModel
{
    /**
     * LinkedHashMap keeps merchants in insertion order while pages accumulate.
     */
    public MediatorLiveData<LinkedHashMap<String, Merchant>> inStoreMerchantsLiveData;
    public MutableLiveData<SearchShop> inStoreSearchParamsLiveData;
    public MutableLiveData<Location> locationLiveData;
    public MutableLiveData<NetworkResource<List<LinkedCard>>> linkedCardsLiveData;
    public MutableLiveData<Boolean> noMoreDataForCurrentQuery;
    public MutableLiveData<Merchant> selectedMerchantLiveData;
    public MediatorLiveData<NetworkResource<LinkedHashMap<String, Merchant>>> onlineMerchantsLiveData;
    public MutableLiveData<SearchShop> onlineSearchParamsLiveData;
    public LinkedCardsRepository linkedCardsRepository;
    public LocationRepository locationRepository;
    public MerchantsRepository merchantsRepository;

    public ShopViewModel() {
        locationRepository = LocationRepository.INSTANCE;
        merchantsRepository = MerchantsRepository.INSTANCE;
        linkedCardsRepository = LinkedCardsRepository.INSTANCE;
    }


    public LiveData<LinkedHashMap<String, Merchant>> getInStoreMerchants() {
        if (inStoreMerchantsLiveData == null) {
            inStoreMerchantsLiveData = merchantsRepository.getInStoreMerchants();

            // MediatorLiveData listens to the params only while it has an active observer, and on
            // activation it delivers their current value, which always exists because
            // getInStoreSearchParams seeds a default SearchShop; that makes the first load run as
            // soon as the list is observed.
            inStoreMerchantsLiveData.addSource(getInStoreSearchParams(), new Observer() {
                @Override
                public void onChanged(Object o) {
                    SearchShop searchParams = (SearchShop) o;
                    // Pages 0 and 1 start a new result set, so the list is cleared and the
                    // end-of-data flag is reset to false; page 2 and later append to what is
                    // already loaded.
                    if (((SearchShop) getInStoreSearchParams().getValue()).getPageNumber() < 2) {
                        merchantsRepository.clearInStoreMerchants();
                        getNoMoreDataForCurrentQuery().setValue(false);
                    }

                    merchantsRepository.loadInStoreMerchants((SearchShop) getInStoreSearchParams().getValue());
                }
            });
        }

        return inStoreMerchantsLiveData;
    }

    public MutableLiveData<SearchShop> getInStoreSearchParams() {
        if (inStoreSearchParamsLiveData == null) {
            inStoreSearchParamsLiveData = new MutableLiveData<>();
            inStoreSearchParamsLiveData.setValue(new SearchShop());
        }

        return inStoreSearchParamsLiveData;
    }

    public MutableLiveData<NetworkResource<List<LinkedCard>>> getLinkedCards() {
        if (linkedCardsLiveData == null) {
            linkedCardsLiveData = linkedCardsRepository.getLinkedCards();
        }

        return linkedCardsLiveData;
    }

    /**
     * Starts at false, and the in-store params observer resets it to false whenever a new result
     * set begins.
     */
    public MutableLiveData<Boolean> getNoMoreDataForCurrentQuery() {
        if (noMoreDataForCurrentQuery == null) {
            noMoreDataForCurrentQuery = new MutableLiveData<>();
            noMoreDataForCurrentQuery.setValue(false);
        }

        return noMoreDataForCurrentQuery;
    }

    public LiveData<NetworkResource<LinkedHashMap<String, Merchant>>> getOnlineMerchants() {
        if (onlineMerchantsLiveData == null) {
            onlineMerchantsLiveData = merchantsRepository.getOnlineMerchants();

            onlineMerchantsLiveData.addSource(getOnlineSearchParams(), new Observer() {
                @Override
                public void onChanged(Object o) {
                    final SearchShop searchParams = (SearchShop) o;
                    // This uses the same paging rule as the in-store list, but
                    // noMoreDataForCurrentQuery is not reset here.
                    if (((SearchShop) getOnlineSearchParams().getValue()).getPageNumber() < 2) {
                        merchantsRepository.clearOnlineMerchants();
                    }

                    merchantsRepository.loadOnlineMerchants((SearchShop) getOnlineSearchParams().getValue());
                }
            });
        }

        return onlineMerchantsLiveData;
    }

    public MutableLiveData<SearchShop> getOnlineSearchParams() {
        if (onlineSearchParamsLiveData == null) {
            onlineSearchParamsLiveData = new MutableLiveData<>();
            onlineSearchParamsLiveData.setValue(new SearchShop());
        }

        return onlineSearchParamsLiveData;
    }

    public MutableLiveData<Merchant> getSelectedMerchant() {
        if(selectedMerchantLiveData == null) {
            selectedMerchantLiveData = new MutableLiveData<>();
        }
        return selectedMerchantLiveData;
    }

    /**
     * On the first call the repository's current location value, which may be null, is copied into
     * the in-store params; setting them reloads in-store merchants if that list is being observed.
     */
    public LiveData<Location> getUserLocation() {
        if (locationLiveData == null) {
            locationLiveData = locationRepository.getLocation();

            // prime search params with location
            SearchShop searchShop = getInStoreSearchParams().getValue();
            searchShop.setUserLocation(locationLiveData.getValue());
            inStoreSearchParamsLiveData.setValue(searchShop);
        }

        return locationLiveData;
    }

    /**
     * Relies on inStoreSearchParamsLiveData already being created by getInStoreSearchParams;
     * otherwise this throws NullPointerException.
     */
    public void setInStoreSearchParams(SearchShop searchParams) {
        inStoreSearchParamsLiveData.setValue(searchParams);
    }

    public void setSelectedMerchant(Merchant merchant) {
        if(selectedMerchantLiveData == null) {
            selectedMerchantLiveData = new MutableLiveData<>();
        }
        selectedMerchantLiveData.setValue(merchant);
    }

    /**
     * Changing the page number re-emits the online params, which makes the online mediator load
     * that page, appending it when the number is 2 or more.
     */
    public void updateOnlineSearchParamsPageNumber(int pageNumber) {
        SearchShop searchParams = getOnlineSearchParams().getValue();
        searchParams.setPageNumber(pageNumber);
        onlineSearchParamsLiveData.setValue(searchParams);
    }

    public void updateSearchParamsPageNumber(int pageNumber) {
        SearchShop searchShop = getInStoreSearchParams().getValue();
        searchShop.setPageNumber(pageNumber);
        inStoreSearchParamsLiveData.setValue(searchShop);
    }

    public void updateSearchParamsSearchLocation(Location location) {
        SearchShop searchShop = getInStoreSearchParams().getValue();
        searchShop.setSearchLocation(location);
        inStoreSearchParamsLiveData.setValue(searchShop);
    }

    public void updateSearchParamsZipCode(String zipCode) {
        SearchShop searchShop = getInStoreSearchParams().getValue();
        searchShop.setZipCode(zipCode);
        inStoreSearchParamsLiveData.setValue(searchShop);
    }

    /**
     * The location is written both to the location LiveData and to the in-store params, and
     * setting the params reloads in-store merchants.
     */
    public void updateUserLocation(Location location) {
        if (locationLiveData == null) {
            locationLiveData = locationRepository.getLocation();
        }

        locationLiveData.setValue(location);

        // update the search params location
        SearchShop searchShop = getInStoreSearchParams().getValue();
        searchShop.setUserLocation(location);
        inStoreSearchParamsLiveData.setValue(searchShop);

    }
}
