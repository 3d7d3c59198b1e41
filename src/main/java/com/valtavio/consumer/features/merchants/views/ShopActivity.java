/*
 * Runs the in-store shop screen: a tabbed ViewPager fed by ShopFragmentPagerAdapter, with a
 * ShopViewModel that holds the in-store search parameters, the user location and the linked cards.
 * LocationHelper reports back through onLocationAvailable or onLocationUnavailable. The first
 * writes the device location into the view model, and the second fills in a zip code when the
 * search lacks one. The map fragment's location search and any edited search returned under
 * REQUEST_MODIFY_SEARCH also rewrite the view model's search parameters. A toolbar toggle switches
 * the adapter between map and list mode and shows or hides a horizontal MerchantsListFragment in
 * the bottom container. onPrepareOptionsMenu keeps the toggle's icon in step with that mode.
 * onCreate must build shopViewModel, shopFragmentPagerAdapter and locationHelper before onStart,
 * the menu callbacks or results use them.
 */
package com.valtavio.consumer.features.merchants.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.tabs.TabLayout;
import com.valtavio.consumer.R;
import com.valtavio.consumer.features.location.LocationHelper;
import com.valtavio.consumer.features.merchants.viewmodels.ShopViewModel;
import com.valtavio.consumer.features.more.MoreFragmentExternalSyntheticLambda5;
import com.valtavio.consumer.features.navigation.MainToolbarDelegateDefault;
import com.valtavio.consumer.features.search.models.SearchShop;
import com.valtavio.consumer.features.shared.DynamicActivity;
import com.valtavio.consumer.features.shared.SharedElementTransitionHelper;
import com.valtavio.consumer.features.shared.WarningFragment;

import timber.log.Timber;

public class ShopActivity extends DynamicActivity implements
        LocationHelper.LocationAvailableListener, MerchantsMapFragment.LocationSearchListener {

    public static final String TAG = ShopActivity.class.getSimpleName();

    /**
     * Request code whose results are handled here; any other code falls through to the superclass.
     */
    public static final int REQUEST_MODIFY_SEARCH = 1001;

    public ShopViewModel shopViewModel;
    public LocationHelper locationHelper;
    public ShopFragmentPagerAdapter shopFragmentPagerAdapter;

    public ViewPager viewPager;

    public static Intent newIntent(Context context) {
        return new Intent(context, ShopActivity.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded before the switch so the helper sees every result, including
        // REQUEST_MODIFY_SEARCH results, which are not passed to super.
        locationHelper.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_MODIFY_SEARCH: {
                // Each failure branch below only logs, so the current search stays as it was.
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        final Bundle extras = data.getExtras();
                        if (extras != null && extras.containsKey(ShopSearchActivity.ARG_KEY_SEARCH)) {
                            final SearchShop searchShop = extras.getParcelable(ShopSearchActivity.ARG_KEY_SEARCH);

                            // execute new search, return to the first page
                            searchShop.setPageNumber(1);
                            // Replaces the view model's in-store search parameters with the
                            // returned object; a search that was on page 3 comes back here on page
                            // 1.
                            shopViewModel.setInStoreSearchParams(searchShop);
                        } else {
                            Timber.e("data does not contain search parameters");
                        }
                    } else {
                        Timber.e("data is null");
                    }
                } else {
                    Timber.e("resultCode is: %s", resultCode);
                }
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The provider is scoped to this activity, so the same ShopViewModel survives
        // configuration changes and is shared with fragments that ask this activity for it.
        shopViewModel = ViewModelProviders.of(this).get(ShopViewModel.class);
        mainToolbarDelegate = new MainToolbarDelegateDefault(this);

        SharedElementTransitionHelper.postponeEnterTransitionUntilWindowDecorViewPreDraw(this);

        setContentView(R.layout.shared_dynamic_content_activity_main_and_secondary_toolbars);

        // start initializing everything
        final LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without attaching, then added once to the main container, so the parent's
        // layout params apply without a double add.
        viewPager = (ViewPager) inflater.inflate(R.layout.shared_viewpager_with_tabs, getMainContainer(), false);
        TabLayout tabLayout = viewPager.findViewById(R.id.tablayout);

        getMainContainer().addView(viewPager);
        shopFragmentPagerAdapter = new ShopFragmentPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(shopFragmentPagerAdapter);
        // The listener is registered after the adapter is set, so page changes always have pages
        // to report.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Rebuilds the menu because the toggle is only enabled while page 0 is showing.
                invalidateOptionsMenu();
                // Pages after the first hide the horizontal list. Page 0 shows it again only in
                // map mode and only if it already exists, so going from page 1 back to page 0 with
                // the map on restores the list.
                if (position > 0) {
                    hideFragment(MerchantsListFragment.TAG_HORIZONTAL);

                } else if (shopFragmentPagerAdapter.getShowMap()) {
                    if (getSupportFragmentManager().findFragmentByTag(MerchantsListFragment.TAG_HORIZONTAL) != null) {
                        showFragment(MerchantsListFragment.TAG_HORIZONTAL);
                    }
                }
            }
        });

        // Created last in onCreate; onStart, onActivityResult and onRequestPermissionsResult all
        // call it without a null check.
        locationHelper = new LocationHelper(this, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.shop, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onLocationAvailable() {
        shopViewModel.updateUserLocation(locationHelper.getMostRecentLocation());
    }

    @Override
    public void onLocationSearch(Location location, int radiusInMeters) {
        // The page number is reset to 1 after the location changes, so results start again from
        // the first page.
        shopViewModel.updateSearchParamsSearchLocation(location);
        shopViewModel.updateSearchParamsPageNumber(1);
    }

    @Override
    public void onLocationUnavailable() {
        // The fallback runs when the search has no location or no zip code. It uses the logged-in
        // user's zip code if there is one, and otherwise the default_zip_code resource. A search
        // with a zip code but no location still gets its zip code overwritten.
        if (shopViewModel.getInStoreSearchParams().getValue().getSearchLocation() == null ||
                TextUtils.isEmpty(shopViewModel.getInStoreSearchParams().getValue().getZipCode())) {
            if (getLoggedInUser() != null && !TextUtils.isEmpty(getLoggedInUser().getZipCode())) {
                shopViewModel.updateSearchParamsZipCode(getLoggedInUser().getZipCode());
            } else {
                shopViewModel.updateSearchParamsZipCode(getString(R.string.default_zip_code));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // In map mode this hides the list and turns the map off. Otherwise it shows the existing
        // list fragment, or adds a new one to the bottom container, and turns the map on.
        // notifyDataSetChanged makes the pager rebuild its pages for the new mode, and
        // invalidateOptionsMenu swaps the icon.
        if (id == R.id.action_toggle_view) {
            if (shopFragmentPagerAdapter.getShowMap()) {
                hideFragment(MerchantsListFragment.TAG_HORIZONTAL);

                shopFragmentPagerAdapter.setShowMap(false);
                shopFragmentPagerAdapter.notifyDataSetChanged();
                invalidateOptionsMenu();
            } else {
                if (getSupportFragmentManager().findFragmentByTag(MerchantsListFragment.TAG_HORIZONTAL) != null) {
                    showFragment(MerchantsListFragment.TAG_HORIZONTAL);
                } else {
                    replaceBottomContainerFragment(MerchantsListFragment.newInstance(1, 1, 2),
                            MerchantsListFragment.TAG_HORIZONTAL);
                }

                shopFragmentPagerAdapter.setShowMap(true);
                shopFragmentPagerAdapter.notifyDataSetChanged();
                invalidateOptionsMenu();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem toggleViewItem = menu.findItem(R.id.action_toggle_view);

        if (toggleViewItem != null) {
            // Despite the name, this is also false when the pager is missing or on any page other
            // than 0.
            final boolean isGooglePlayServicesAvailable =
                    GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) ==
                            ConnectionResult.SUCCESS &&
                            viewPager != null && viewPager.getCurrentItem() == 0;

            // show the toggle view option if Google Play Services is available else hide it
            if (isGooglePlayServicesAvailable) {
                // The icon shows the mode the user would switch to: a list icon while the map is
                // shown, a map icon while the list is shown.
                if (shopFragmentPagerAdapter.getShowMap()) {
                    Drawable drawable = ContextCompat.getDrawable(this,
                            R.drawable.ic_format_list_bulleted_black_24dp);
                    // mutate() gives this drawable its own state, so the tint does not spread to
                    // other uses of the same resource.
                    drawable.mutate().setTint(ContextCompat.getColor(this, R.color.text_on_light));
                    toggleViewItem.setIcon(drawable);
                } else {
                    Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_map_black_24dp);
                    drawable.mutate().setTint(ContextCompat.getColor(this, R.color.text_on_light));
                    toggleViewItem.setIcon(drawable);
                }
            } else {
                // The item is kept in the menu but blanked and disabled, so it cannot be tapped.
                toggleViewItem.setIcon(null);
                toggleViewItem.setTitle(null);
                toggleViewItem.setEnabled(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The helper sees the permission result before the superclass does.
        locationHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        sendScreen(getString(R.string.ga_screen_shop), 0, null);

    }

    @Override
    public void onStart() {
        super.onStart();

        // Location is fetched only when the view model has none, so a restart after rotation
        // reuses the retained location.
        if (shopViewModel.getUserLocation().getValue() == null) {
            locationHelper.startGettingLocation();
        }

        // Linked cards are observed only for a logged-in user whose card type is above 0.
        if (getLoggedInUser() != null && getLoggedInUser().getCardType() > 0) {
            // Earlier observers are removed first, so repeated onStart calls do not stack
            // observers on the same LiveData.
            shopViewModel.getLinkedCards().removeObservers(this);
            shopViewModel.getLinkedCards().observe(this, new MoreFragmentExternalSyntheticLambda5(this));
        }
    }

    public void showNoLinkedCardsWarning() {
        // An existing warning is shown again rather than replaced; a new WarningFragment goes into
        // the top container only the first time.
        if (getSupportFragmentManager().findFragmentByTag(WarningFragment.TAG) != null) {
            showFragment(WarningFragment.TAG);
        } else {
            replaceTopContainerFragment(
                    WarningFragment.newInstance(1),
                    WarningFragment.TAG);
        }
    }

    public void hideNoLinkedCardsWarning() {
        // Only hides the fragment, so showNoLinkedCardsWarning can show it again by tag.
        hideFragment(WarningFragment.TAG);
    }
}
