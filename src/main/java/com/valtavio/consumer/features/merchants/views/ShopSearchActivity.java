/*
 * Lets the user edit a SearchShop and returns it to the caller as the activity result. onCreate
 * loads the search passed under ARG_KEY_SEARCH into ShopSearchViewModel and puts a
 * SuggestionsFragment in the main container. onStart builds or reuses a ShopSearchView in the top
 * container. That view calls back here as the user types, clears or runs a search. Typing asks the
 * view model for merchant or location suggestions. executeSearch copies the typed queries into the
 * view model's SearchShop and finishes with it under RESULT_OK.
 */
package com.valtavio.consumer.features.merchants.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProviders;

import com.valtavio.consumer.R;
import com.valtavio.consumer.features.merchants.viewmodels.ShopSearchViewModel;
import com.valtavio.consumer.features.merchants.views.toolbarviews.ShopSearchView;
import com.valtavio.consumer.features.search.SearchExecuteListener;
import com.valtavio.consumer.features.search.SuggestionsFragment;
import com.valtavio.consumer.features.search.models.CurrentLocationSuggestion;
import com.valtavio.consumer.features.search.models.LocationSuggestion;
import com.valtavio.consumer.features.search.models.SearchShop;
import com.valtavio.consumer.features.shared.DynamicActivity;

import java.util.ArrayList;

public class ShopSearchActivity extends DynamicActivity implements
        ShopSearchView.MerchantSearchTypedListener,
        ShopSearchView.MerchantSearchClearedListener,
        ShopSearchView.LocationSearchTypedListener,
        SearchExecuteListener {

    /**
     * Used both for the extra passed in and for the extra returned, so ShopActivity reads the
     * result with the same key.
     */
    public static final String ARG_KEY_SEARCH = "com.valtavio.consumer.search";

    public ShopSearchViewModel shopSearchViewModel;

    public ShopSearchView shopSearchView;

    public static Intent newIntent(Context context, SearchShop search) {
        final Intent intent = new Intent(context, ShopSearchActivity.class);
        intent.putExtra(ARG_KEY_SEARCH, search);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shopSearchViewModel = ViewModelProviders.of(this).get(ShopSearchViewModel.class);

        final Bundle args = getIntent().getExtras();
        // A missing or null search stops creation with IllegalArgumentException, because onStart
        // and executeSearch depend on it.
        if (args.containsKey(ARG_KEY_SEARCH) && args.getParcelable(ARG_KEY_SEARCH) != null) {
            shopSearchViewModel.setSearchParams(args.getParcelable(ARG_KEY_SEARCH));
        } else {
            throw new IllegalArgumentException("No Search Parameters passed to Activity");
        }

        setContentView(R.layout.shared_dynamic_content_activity_secondary_toolbar);

        // Done only on first creation. After recreation the fragment manager brings back the
        // existing SuggestionsFragment, so adding another would duplicate it.
        if (savedInstanceState == null) {
            supportPostponeEnterTransition();
            replaceMainContainerFragment(SuggestionsFragment.newInstance(), SuggestionsFragment.TAG);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        sendScreen(getString(R.string.ga_screen_shop_in_store_search), 0, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        final SearchShop search = shopSearchViewModel.getSearchParams().getValue();

        // A search view already in the top container is reused and only given the current search,
        // so repeated onStart calls do not add a second one.
        shopSearchView = getTopContainer().findViewById(R.id.searchview_merchants);
        if (shopSearchView == null) {
            final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            shopSearchView = new ShopSearchView(this, search);
            shopSearchView.setLayoutParams(params);
            shopSearchView.setMerchantSearchTypedListener(this);
            shopSearchView.setMerchantSearchClearedListener(this);
            shopSearchView.setLocationSearchListener(this);
            shopSearchView.setSearchExecuteListener(this);
            getTopContainer().addView(shopSearchView);

            // continue the transition after the search view has been added
            supportStartPostponedEnterTransition();
        } else {
            shopSearchView.setSearch(search);
        }

        // Earlier observers are removed first so observers do not pile up. Later changes to the
        // search parameters are then pushed into the view.
        shopSearchViewModel.getSearchParams().removeObservers(this);
        shopSearchViewModel.getSearchParams().observe(this, searchParams -> shopSearchView.setSearch(
                searchParams));
    }

    @Override
    public void executeSearch() {
        // perform the search by saving the query types, and returning to the shop activity
        SearchShop search = shopSearchViewModel.getSearchParams().getValue();

        // The merchant query is always taken from the view, so an empty field replaces any earlier
        // query.
        search.setMerchantQuery(shopSearchView.getMerchantSearchQuery());

        // When location text was typed but no suggestion was picked after the last edit, the first
        // suggestion that is not a CurrentLocationSuggestion is used. For example, [current
        // location, Springfield, Springdale] picks Springfield. If the list is empty, or holds
        // only current-location entries, the search location is left unchanged.
        if (!TextUtils.isEmpty(shopSearchView.getLocationSearchQuery()) &&
                !shopSearchViewModel.getUserChoseALocationSuggestion().getValue()) {
            // use the first location suggestion when the user does not pick one and hits search
            final ArrayList<LocationSuggestion> locationSuggestions =
                    shopSearchViewModel.getLocationSuggestions().getValue();

            if (locationSuggestions != null && locationSuggestions.size() > 0) {
                LocationSuggestion first = null;

                for (int i = 0; i < locationSuggestions.size(); i++) {
                    if (!(locationSuggestions.get(i) instanceof CurrentLocationSuggestion)) {
                        first = locationSuggestions.get(i);
                        break;
                    }
                }

                if (first != null) {
                    search.setSearchLocation(first);
                }
            }
        }

        final Intent returnIntent = new Intent();
        returnIntent.putExtra(ARG_KEY_SEARCH, search);
        // The result is set before finishing so the caller's onActivityResult receives RESULT_OK
        // together with the edited search.
        setResult(Activity.RESULT_OK, returnIntent);
        finishAfterTransition();
    }

    @Override
    public void onMerchantSearchCleared() {
        // Clearing the field stores a null merchant query rather than an empty string.
        shopSearchViewModel.updateMerchantQuery(null);
    }

    @Override
    public void onMerchantSearchTyped(String typedText) {
        // get merchant suggestions when the text is not empty
        if (!TextUtils.isEmpty(typedText)) {
            shopSearchViewModel.getMerchantSuggestions(typedText);
        }

        // refresh the merchant categories if empty
        else {
            shopSearchViewModel.refreshMerchantCategories();
        }
    }

    @Override
    public void onLocationSearchTyped(String typedText) {
        // Suggestions are requested on every change, even for empty text. Resetting the flag on
        // each edit means executeSearch falls back to the first suggestion unless the user picks
        // one after typing.
        shopSearchViewModel.getLocationSuggestions(typedText);

        // reset what the user choses, the flag will be set when the user choses one
        shopSearchViewModel.setUserChoseALocationSuggestion(false);
    }
}
