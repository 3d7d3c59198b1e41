/*
 * Shows merchants from an activity-scoped ShopViewModel in one of two layouts. The vertical layout
 * has a search display and instruction text. The horizontal layout is a single snapping
 * RecyclerView. Merchant type, orientation, view type and the no-more flag are written into the
 * arguments Bundle by the setters, so newInstance configures the fragment and onCreate reads the
 * values back. onCreateView builds the adapter and attaches an endless-scroll listener that asks
 * the view model for the next page. It then observes either the in-store or the online merchant
 * LiveData to refill the adapter. In horizontal mode, the snapped item and the view model's
 * selected merchant drive each other.
 */
package com.valtavio.consumer.features.merchants.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.valtavio.consumer.R;
import com.valtavio.consumer.features.merchants.models.Merchant;
import com.valtavio.consumer.features.merchants.viewmodels.ShopViewModel;
import com.valtavio.consumer.features.navigation.ToolbarDelegate;
import com.valtavio.consumer.features.search.models.SearchShop;
import com.valtavio.consumer.features.shared.BaseFragment;
import com.valtavio.consumer.features.shared.SharedElementTransitionHelper;
import com.valtavio.consumer.features.shared.views.endlesslist.EndlessRecyclerViewScrollListener;
import com.valtavio.consumer.features.shared.views.listrowviews.UpdatableView;
import com.valtavio.consumer.networking.NetworkStatus;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class MerchantsListFragment
    extends BaseFragment
    implements ShopSearchDisplayView.SearchClickListener {
    public static final String TAG = MerchantsListFragment.class.getSimpleName();
    public static final String TAG_HORIZONTAL = MerchantsListFragment.class.getSimpleName() + "_horizontal";
    public static final String ARG_KEY_MERCHANT_TYPE = "merchant_type";
    public static final String ARG_KEY_ORIENTATION = "orientation";
    public static final String ARG_KEY_MERCHANT_VIEW_TYPE = "view_type";
    public static final String ARG_KEY_NO_MORE_DATA = "no_more_data";
    /**
     * MERCHANT_TYPE_* selects in-store or online data. ORIENTATION_* selects the layout. The
     * view-type values match the adapter's card and row constants.
     */
    public static final int MERCHANT_TYPE_IN_STORE = 1;
    public static final int MERCHANT_TYPE_ONLINE = 2;
    public static final int ORIENTATION_HORIZONTAL = 1;
    public static final int ORIENTATION_VERTICAL = 2;
    public static final int MERCHANT_VIEW_TYPE_CARD = 1;
    public static final int MERCHANT_VIEW_TYPE_ROW = 2;
    public int merchantType;
    public int orientation;
    public int merchantViewType;
    public RecyclerView recyclerView;
    public MerchantsListAdapter merchantsAdapter;
    public ShopViewModel shopViewModel;
    public boolean noMoreData = false;
    public ShopSearchDisplayView shopSearchDisplayView;
    public TextView instructionsTextView;
    /**
     * The setters store each value in the arguments Bundle, so the configuration is restored after
     * the fragment is recreated.
     */
    public static MerchantsListFragment newInstance(
        int merchantType,
        int orientation,
        int merchantViewType) {
        MerchantsListFragment merchantsListFragment = new MerchantsListFragment();
        merchantsListFragment.setMerchantType(merchantType);
        merchantsListFragment.setOrientation(orientation);
        merchantsListFragment.setMerchantViewType(merchantViewType);
        return merchantsListFragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Defaults when a key is absent: in-store, vertical, row. noMoreData keeps its field
            // default unless the key exists.
            merchantType = args.getInt(ARG_KEY_MERCHANT_TYPE, MERCHANT_TYPE_IN_STORE);
            orientation = args.getInt(ARG_KEY_ORIENTATION, ORIENTATION_VERTICAL);
            merchantViewType = args.getInt(ARG_KEY_MERCHANT_VIEW_TYPE, MERCHANT_VIEW_TYPE_ROW);
            if (args.containsKey(ARG_KEY_NO_MORE_DATA)) {
                noMoreData = args.getBoolean(ARG_KEY_NO_MORE_DATA);
            }
        }
    }
    @Override
    public View onCreateView(
        LayoutInflater inflater,
        @Nullable ViewGroup container,
        Bundle savedInstanceState) {
        // Scoped to the activity, so every fragment in that activity shares the same merchant
        // lists and selected merchant.
        shopViewModel = ViewModelProviders.of(requireActivity()).get(ShopViewModel.class);
        LinearLayoutManager llm = new LinearLayoutManager(requireActivity());
        View rootView;
        if (orientation != ORIENTATION_HORIZONTAL) {
            rootView = inflater.inflate(R.layout.merchants_list_fragment, container, false);
            shopSearchDisplayView = rootView.findViewById(R.id.searchview_merchants);
            instructionsTextView = rootView.findViewById(R.id.instructions_textview);
            recyclerView = rootView.findViewById(R.id.merchants_recyclerview);
            //set up a linear layout manager
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            // The vertical layout always uses rows, whatever merchantViewType holds.
            merchantsAdapter = new MerchantsListAdapter(MERCHANT_VIEW_TYPE_ROW);
        } else {
            rootView = recyclerView = (RecyclerView) inflater.inflate(R.layout.layout_recyclerview_horizontal, container, false);
            llm.setOrientation(LinearLayoutManager.HORIZONTAL);
            // The literal 1 equals MERCHANT_VIEW_TYPE_CARD, so card views are used only for that
            // value.
            if (merchantViewType != 1) {
                merchantsAdapter = new MerchantsListAdapter(MERCHANT_VIEW_TYPE_ROW);
            } else {
                merchantsAdapter = new MerchantsListAdapter(MERCHANT_VIEW_TYPE_CARD);
            }
            final SnapHelper snapHelper = new LinearSnapHelper();
            snapHelper.attachToRecyclerView(recyclerView);
            // When a fling settles, the merchant in the snapped view becomes the selected merchant
            // in the view model. Only views implementing UpdatableView carry a merchant.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && snapHelper.findSnapView(recyclerView.getLayoutManager()) instanceof UpdatableView) {
                        Merchant merchant = ((UpdatableView<Merchant>) snapHelper.findSnapView(recyclerView.getLayoutManager())).getData();
                        shopViewModel.setSelectedMerchant(merchant);
                    }
                }
            });
            // Scrolls to a merchant selected elsewhere. Merchants not in this list give
            // NO_POSITION and are skipped. A selection made by snapping here scrolls to the
            // position already in view.
            shopViewModel.getSelectedMerchant().observe(getViewLifecycleOwner(), selectedMerchant -> {
                if (selectedMerchant != null) {
                    int adapterPosition = merchantsAdapter.getAdapterPosition(selectedMerchant);
                    if (adapterPosition > RecyclerView.NO_POSITION) {
                        recyclerView.smoothScrollToPosition(adapterPosition);
                    }
                }
            });
        }
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(llm);
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(llm) {
            @Override
            public void onLoadMore(int pageNumberToRequest, int totalItemsCount) {
                // Page size is 40. The next page is size / 40 + 1 when the size is a multiple of
                // 40, otherwise size / 40 + 2. For example, 80 gives 3 and 85 gives 4. An empty
                // list gives 1, and the pageNumber > 1 check skips that request.
                if (shopViewModel != null) {
                    if (merchantType != MERCHANT_TYPE_ONLINE) {
                        if (shopViewModel.getInStoreMerchants().getValue() != null) {
                            int pageNumber;
                            if (shopViewModel.getInStoreMerchants().getValue().size() % 40 == 0) {
                                pageNumber = shopViewModel.getInStoreMerchants().getValue().size() / 40 + 1;
                            } else {
                                pageNumber = shopViewModel.getInStoreMerchants().getValue().size() / 40 + 2;
                            }
                            if (pageNumber > 1) {
                                shopViewModel.updateSearchParamsPageNumber(pageNumber);
                            }
                        }
                    } else {
                        if (shopViewModel.getOnlineMerchants().getValue() != null) {
                            // Online pages are requested only when the last load succeeded; other
                            // statuses are ignored.
                            switch (shopViewModel.getOnlineMerchants().getValue().status) {
                                case SUCCESS:
                                    int pageNumber;
                                    if (shopViewModel.getOnlineMerchants().getValue().data.size() % 40 == 0) {
                                        pageNumber = shopViewModel.getOnlineMerchants().getValue().data.size() / 40 + 1;
                                    } else {
                                        pageNumber = shopViewModel.getOnlineMerchants().getValue().data.size() / 40 + 2;
                                    }
                                    if (pageNumber > 1) {
                                        shopViewModel.updateOnlineSearchParamsPageNumber(pageNumber);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
        });
        // Pushes the restored noMoreData value into the new adapter before it is attached.
        setNoMoreDataOnAdapter();
        recyclerView.setAdapter(merchantsAdapter);
        if (merchantType != MERCHANT_TYPE_ONLINE) {
            // These null checks matter because the horizontal layout has no search display or
            // instruction text.
            if (shopSearchDisplayView != null) {
                shopSearchDisplayView.setSearchClickListener(this);
            }
            if (instructionsTextView != null) {
                instructionsTextView.setVisibility(View.GONE);
            }
            // Only the vertical layout shows the search display, so only it observes the search
            // parameters.
            if (orientation == ORIENTATION_VERTICAL) {
                shopViewModel.getInStoreSearchParams().observe(getViewLifecycleOwner(), searchShop -> {
                    if (searchShop != null) {
                        shopSearchDisplayView.setSearch(searchShop);
                        shopSearchDisplayView.updateTextView();
                    } else {
                        Timber.e("search changed to null object");
                    }
                });
            }
            shopViewModel.getInStoreMerchants().observe(getViewLifecycleOwner(), merchants -> {
                if (merchants != null) {
                    // The in-store merchants arrive as a map, and setMerchants copies its values
                    // into the adapter.
                    merchantsAdapter.setMerchants(merchants.values());
                    merchantsAdapter.notifyDataSetChanged();
                    // Fewer merchants than the pages asked for means the query has no more.
                    SearchShop searchShop = shopViewModel.getInStoreSearchParams().getValue();
                    // For example, on page 2 with page size 40, 65 merchants is fewer than 80, so
                    // the query is marked as having no more data.
                    if (merchants.size() < searchShop.getPageNumber() * searchShop.getPageSize()) {
                        shopViewModel.getNoMoreDataForCurrentQuery().setValue(true);
                    }
                }
            });
            // The view model's flag is stored in the arguments and then forwarded to the adapter
            // footer.
            shopViewModel.getNoMoreDataForCurrentQuery().observe(getViewLifecycleOwner(), noMoreData -> {
                setNoMoreData(noMoreData);
                setNoMoreDataOnAdapter();
            });
        } else {
            // Online mode shows the instructions and search display. handleNetworkStatus sees
            // every status, but the adapter is refilled only on SUCCESS.
            shopSearchDisplayView.setVisibility(View.VISIBLE);
            instructionsTextView.setVisibility(View.VISIBLE);
            shopViewModel.getOnlineMerchants().observe(getViewLifecycleOwner(), onlineResource -> {
                handleNetworkStatus(onlineResource.status);
                if (onlineResource.status == NetworkStatus.SUCCESS) {
                    merchantsAdapter.setMerchants(onlineResource.data.values());
                    merchantsAdapter.notifyDataSetChanged();
                }
            });
        }
        return rootView;
    }
    @Override
    public void onSearchClick() {
        // The toolbar is shared only when the activity is a ToolbarDelegate with a non-null
        // toolbar. The search text view and the status and navigation bars are always added.
        List<Pair<View, String>> transitionElements = new ArrayList<>();
        if (requireActivity() instanceof ToolbarDelegate && ((ToolbarDelegate) requireActivity()).getToolbar() != null) {
            transitionElements.add(new Pair<>(((ToolbarDelegate) requireActivity()).getToolbar(), getResources().getString(R.string.transition_toolbar)));
        }
        TextView textView = shopSearchDisplayView.getTextView();
        transitionElements.add(new Pair<>(textView, getResources().getString(R.string.transition_view)));
        transitionElements.addAll(SharedElementTransitionHelper.findStatusAndNavBars(requireActivity()));
        ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(requireActivity(),
            transitionElements.toArray(new Pair[transitionElements.size()]));
        Intent intent = ShopSearchActivity.newIntent(requireActivity(), shopViewModel.getInStoreSearchParams().getValue());
        // Started from the activity, so request code 1001 and its result go to the activity, not
        // to this fragment.
        requireActivity().startActivityForResult(intent, 1001, activityOptionsCompat.toBundle());
    }
    /**
     * Writes into the existing arguments Bundle when there is one. setArguments is called only
     * when no Bundle existed yet.
     */
    public void setMerchantType(int merchantType) {
        this.merchantType = merchantType;
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putInt(ARG_KEY_MERCHANT_TYPE, this.merchantType);
        if (getArguments() == null) {
            setArguments(args);
        }
    }
    public void setMerchantViewType(int merchantViewType) {
        this.merchantViewType = merchantViewType;
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putInt(ARG_KEY_MERCHANT_VIEW_TYPE, this.merchantViewType);
        if (getArguments() == null) {
            setArguments(args);
        }
    }
    /**
     * Besides updating the arguments, this refreshes the adapter so the footer switches between
     * loading and no-more.
     */
    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putBoolean(ARG_KEY_NO_MORE_DATA, this.noMoreData);
        if (getArguments() == null) {
            setArguments(args);
        }
        setNoMoreDataOnAdapter();
    }
    /**
     * Does nothing until onCreateView has created the adapter. Each call rebinds the whole list.
     */
    public final void setNoMoreDataOnAdapter() {
        if (merchantsAdapter != null) {
            merchantsAdapter.setNoMoreData(noMoreData);
            merchantsAdapter.notifyDataSetChanged();
        }
    }
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putInt(ARG_KEY_ORIENTATION, this.orientation);
        if (getArguments() == null) {
            setArguments(args);
        }
    }
}
