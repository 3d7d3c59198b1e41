/*
 * Shows search suggestions and turns a tapped suggestion into a search. It shares the
 * activity-scoped ShopSearchViewModel and observes three suggestion lists from it. Each emission
 * replaces the whole adapter list, so the list shown is whichever one emitted last. A tap updates
 * the view model according to the suggestion type and then asks the host activity, which must
 * implement SearchExecuteListener, to run the search.
 */
package com.valtavio.consumer.features.search;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtavio.consumer.R;
import com.valtavio.consumer.features.merchants.viewmodels.ShopSearchViewModel;
import com.valtavio.consumer.features.search.models.CurrentLocationSuggestion;
import com.valtavio.consumer.features.search.models.LocationSuggestion;
import com.valtavio.consumer.features.search.models.MerchantSuggestion;
import com.valtavio.consumer.features.search.models.SearchShop;
import com.valtavio.consumer.features.search.models.Suggestion;
import com.valtavio.consumer.features.search.views.listrowviews.SuggestionRowView;
import com.valtavio.consumer.features.shared.BaseFragment;

import java.util.ArrayList;

public class SuggestionsFragment extends BaseFragment implements SuggestionRowView.SuggestionSelectedListener {
  public static final String TAG = "SuggestionsFragment";
  public ShopSearchViewModel shopSearchViewModel;
  public SuggestionsAdapter suggestionsAdapter;
  public RecyclerView recyclerView;
  public SearchExecuteListener searchExecuteListener;

  public SuggestionsFragment() {
  }

  public static SuggestionsFragment newInstance() {
    return new SuggestionsFragment();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // A host activity that does not implement SearchExecuteListener fails at attach time with a
      // message naming it, rather than later at the first tap.
      searchExecuteListener = (SearchExecuteListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString()
          + " must implement SearchExecuteListener");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Scoped to the activity, so this fragment sees the same view model instance as the other
    // fragments of that activity.
    shopSearchViewModel = ViewModelProviders.of(requireActivity()).get(ShopSearchViewModel.class);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    recyclerView = (RecyclerView) inflater
        .inflate(R.layout.layout_recyclerview_vertical, container, false);

    recyclerView.setHasFixedSize(true);

    LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity());
    recyclerView.setLayoutManager(layoutManager);

    suggestionsAdapter = new SuggestionsAdapter(this);
    recyclerView.setAdapter(suggestionsAdapter);

    // Observers are tied to the view lifecycle, so they are removed when the view is destroyed and
    // registered again, with a new adapter, on the next onCreateView.
    shopSearchViewModel.getMerchantCategories().observe(getViewLifecycleOwner(), merchantCategories -> {
      suggestionsAdapter.setSuggestions(merchantCategories);
      suggestionsAdapter.notifyDataSetChanged();
    });

    shopSearchViewModel.getMerchantSuggestions().observe(getViewLifecycleOwner(),
        merchantSuggestions -> {
          suggestionsAdapter.setSuggestions(merchantSuggestions);
          suggestionsAdapter.notifyDataSetChanged();
        });

    shopSearchViewModel.getLocationSuggestions().observe(getViewLifecycleOwner(),
        locations -> {
          // Reads the current search params at the moment the locations arrive, so the
          // current-location row depends on the user location known at that time.
          SearchShop searchParams = shopSearchViewModel.getSearchParams().getValue();
          // Offer the user's current location as the first suggestion when it is known
          if (searchParams.getUserLocation() != null) {
            // Inserts into a copy of the emitted list, before handing it to the adapter.
            locations = new ArrayList<>(locations);
            locations.add(0, new CurrentLocationSuggestion(requireActivity(), searchParams.getUserLocation()));
          }
          suggestionsAdapter.setSuggestions(locations);
          suggestionsAdapter.notifyDataSetChanged();
        });
    return recyclerView;
  }

  @Override
  public void onSuggestionSelected(Suggestion suggestion) {
    // Checked in this order, so CurrentLocationSuggestion is tested before LocationSuggestion, and
    // anything matching none of the three is treated as a category.
    if (suggestion instanceof MerchantSuggestion) {
      shopSearchViewModel.updateMerchant(suggestion);
    } else if (suggestion instanceof CurrentLocationSuggestion) {
      shopSearchViewModel.updateSearchLocation((CurrentLocationSuggestion) suggestion);
      // Both location branches record that the user picked a location suggestion, while merchant
      // and category picks do not.
      shopSearchViewModel.setUserChoseALocationSuggestion(true);
    } else if (suggestion instanceof LocationSuggestion) {
      shopSearchViewModel.updateSearchLocation((LocationSuggestion) suggestion);
      shopSearchViewModel.setUserChoseALocationSuggestion(true);
    } else {
      shopSearchViewModel.updateCategory(suggestion);
    }

    // Called after the view model update for every suggestion type.
    searchExecuteListener.executeSearch();
  }
}
