/*
 * Covers the shop: nearby and online merchant lists, search by category, name and place, merchant
 * and group details, the map view, and the hotels tab. Before each test, 45 stops are added to the
 * backend, each its own group, lined up north of a GPS fix the device reports, and the shared
 * location repository is cleared so the app reads that fix. Screens that would be started by the
 * system are built with Robolectric, and the search screen's result is handed back by hand in the
 * order the system uses. Helpers wait for the dashboard's and merchant screens' answers to arrive
 * so no late answer changes a later step or test.
 */
package com.valtavio.consumer.merchants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.maps.MapView;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.valtavio.consumer.R;
import com.valtavio.consumer.Screens;
import com.valtavio.consumer.features.dashboard.views.MerchantsPanelView;
import com.valtavio.consumer.features.location.LocationRepository;
import com.valtavio.consumer.features.merchants.online.OnlineMerchantsFragment;
import com.valtavio.consumer.features.merchants.views.MerchantDetailsActivity;
import com.valtavio.consumer.features.merchants.views.MerchantGroupDetailsActivity;
import com.valtavio.consumer.features.merchants.views.ShopActivity;
import com.valtavio.consumer.features.merchants.views.ShopSearchActivity;
import com.valtavio.consumer.features.merchants.views.toolbarviews.ShopSearchView;
import com.valtavio.consumer.features.shared.WebViewActivity;
import com.valtavio.consumer.networking.NetworkResource;
import com.valtavio.consumer.networking.NetworkStatus;
import com.valtavio.consumer.stub.StubBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ShopTest {
    /** Where the member stands: far from every seeded merchant, so only the ones added here are near. */
    private static final double LATITUDE = 39.0, LONGITUDE = -105.5;
    /**
     * How many stops the setup adds; the list's full count and last name below come from it.
     */
    private static final int STOPS = 45;

    /**
     * The backend Screens uses, kept for the edits and snapshots of the tests.
     */
    private StubBackend backend;

    /**
     * Seeds the nearby stops once, then gives the device a GPS fix at the class's location.
     */
    @Before
    public void nearTrailStops() throws Exception {
        backend = Screens.backend();
        // 45 stops, each its own merchant group, 0.35 mile apart going north; odd ones are Food &
        // Dining (1), even ones Groceries (2). Added far-first, so the list order comes from distance.
        backend.edit(state -> {
            ArrayNode groups = (ArrayNode) state.get("merchantGroups"), merchants = (ArrayNode) state.get("merchants");
            // If a group named as a stop is already there, the edit stops at once, so the stops
            // are never added twice.
            for (JsonNode group : groups) {
                if (group.path("MGN").asText().startsWith("Ridgeline Stop")) {
                    return;
                }
            }
            // The loop runs from 45 down to 1, so the list's order cannot come from the order
            // added.
            for (int i = STOPS; i >= 1; i--) {
                // Two-digit numbers, so stop 7 is "07" both in its name and at the end of its ids.
                String number = String.format("%02d", i);
                ObjectNode group = groups.addObject();
                group.put("MGGD", "e7000000-0000-4000-8000-0000000000" + number);
                group.put("MGN", "Ridgeline Stop " + number);
                group.put("MGL", "ridgeline.png");
                group.put("HR", false);
                group.put("AGID", 1);
                ObjectNode merchant = merchants.addObject();
                merchant.put("MGID", "f7000000-0000-4000-8000-0000000000" + number);
                merchant.put("MN", "Ridgeline Stop " + number);
                merchant.put("MGGD", group.get("MGGD").asText());
                merchant.put("LG", "ridgeline.png");
                // Stop 7 gets 7195550107, which the details screen shows as "(719) 555-0107".
                merchant.put("PH", "7195550" + (100 + i));
                merchant.put("ALO", i + " Ridge Rd");
                merchant.put("SA", "CO");
                merchant.put("CY", "Fairplay");
                merchant.put("ZC", "80440");
                // Each stop lies 0.005 degrees further north, so stop 1 is nearest and stop 45
                // furthest.
                merchant.put("LAT", LATITUDE + i * 0.005);
                merchant.put("LON", LONGITUDE);
                merchant.put("CAT", i % 2 == 1 ? "Food & Dining" : "Groceries");
                merchant.put("LTID", 1);
                merchant.put("CRP", 4.0);
                merchant.put("AGID", 1);
                // The category id matches the name: 1 for odd stops, 2 for even ones.
                merchant.putArray("_categories").add(i % 2 == 1 ? 1 : 2);
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(LATITUDE);
        here.setLongitude(LONGITUDE);
        here.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The fix is given as the last known GPS location, with the provider enabled and the
        // permission granted above.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // The app keeps the location it found for the whole process; this test's device is here.
        LocationRepository.INSTANCE.setLocationLiveData(null);
    }

    @Test
    public void theShopListsNearbyMerchantsNearestFirstAndLoadsTheNextPageOnScroll() throws Exception {
        // Signing in first waits for the dashboard's nearby merchants, so their answer cannot land
        // in the shop's list.
        Activity dashboard = signIn(Screens.MEMBER_EMAIL);
        Screens.find(dashboard.getWindow().getDecorView(), MerchantsPanelView.class).findViewById(R.id.button).performClick();
        ShopActivity shop = (ShopActivity) Screens.next(dashboard);
        RecyclerView list = shop.findViewById(R.id.merchants_recyclerview);

        Screens.waitUntil(() -> names(list).size() > 2);
        assertEquals(Arrays.asList("Ridgeline Stop 01", "Ridgeline Stop 02", "Ridgeline Stop 03"), names(list).subList(0, 3));
        // The first page gives 41 adapter items.
        assertEquals(41, list.getAdapter().getItemCount());

        // Scrolling to position 40, the last item of the first page, loads the next page; the
        // count becomes STOPS + 1 = 46.
        list.scrollToPosition(40);
        Screens.waitUntil(() -> list.getAdapter().getItemCount() == STOPS + 1);
        list.scrollToPosition(STOPS);
        Screens.waitUntil(() -> names(list).contains("Ridgeline Stop 45"));
        // The last stop is listed, and the no-more-results text shows after it.
        assertTrue(Screens.texts(list).contains(shop.getString(R.string.no_more_results)));
    }

    @Test
    public void aCategoryNarrowsTheListAndAQueryMatchingNothingShowsTheEmptyState() throws Exception {
        ActivityController<ShopActivity> shop = openShop();
        RecyclerView list = shop.get().findViewById(R.id.merchants_recyclerview);
        ShopSearchActivity search = openSearch(shop);
        RecyclerView suggestions = suggestions(search);
        // Picking the Groceries category keeps only the even stops, still nearest first.
        Screens.click(suggestions, "Groceries");
        returnResult(shop, search);
        Screens.waitUntil(() -> names(list).size() > 2 && names(list).get(0).equals("Ridgeline Stop 02"));
        assertEquals(Arrays.asList("Ridgeline Stop 02", "Ridgeline Stop 04", "Ridgeline Stop 06"), names(list).subList(0, 3));

        search = openSearch(shop);
        EditText merchantText = ((ShopSearchView) search.findViewById(R.id.searchview_merchants)).merchantEditText;
        merchantText.setText("nothing sells this");
        // The Enter key submits the typed query.
        merchantText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        returnResult(shop, search);
        Screens.waitUntil(() -> Screens.texts(list).contains(shop.get().getString(R.string.search_results_none_title)));
        // The empty state has no merchant name views, so no names are read.
        assertEquals(new ArrayList<String>(), names(list));
    }

    @Test
    public void aMerchantSuggestionFindsThatMerchantAndOpensItsDetails() throws Exception {
        ActivityController<ShopActivity> shop = openShop();
        RecyclerView list = shop.get().findViewById(R.id.merchants_recyclerview);
        ShopSearchActivity search = openSearch(shop);
        RecyclerView suggestions = suggestions(search);
        EditText merchantText = ((ShopSearchView) search.findViewById(R.id.searchview_merchants)).merchantEditText;
        merchantText.requestFocus();
        // Typed in lower case, yet the suggestion shows the stop's full name.
        merchantText.setText("stop 07");
        Screens.waitUntil(() -> Screens.texts(suggestions).contains("Ridgeline Stop 07"));
        Screens.click(suggestions, "Ridgeline Stop 07");
        returnResult(shop, search);
        // The chosen suggestion leaves exactly that one merchant in the list.
        Screens.waitUntil(() -> names(list).equals(Arrays.asList("Ridgeline Stop 07")));

        list.getLayoutManager().findViewByPosition(0).performClick();
        Activity details = Screens.next(shop.get());
        assertTrue(details instanceof MerchantDetailsActivity);
        Screens.waitUntil(() -> Screens.texts(details.getWindow().getDecorView()).contains("(719) 555-0107"));
        List<String> texts = Screens.texts(details.getWindow().getDecorView());
        // The line right after the name starts with the street address, "7 Ridge Rd" for stop 7.
        assertTrue(texts.toString(), texts.contains("Ridgeline Stop 07") && texts.get(texts.indexOf("Ridgeline Stop 07") + 1).startsWith("7 Ridge Rd"));

        Screens.click(details.getWindow().getDecorView(), "(719) 555-0107");
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Tapping the number opens the dialer with the number exactly as shown.
        assertEquals("tel:(719) 555-0107", dial.getData().toString());
        // The details screen also asks for gift cards; waiting for them keeps that answer from
        // landing after this test.
        giftCardsArrive(((MerchantDetailsActivity) details).merchantDetailsViewModel.getGiftCards());
    }

    @Test
    public void aPlaceSuggestionListsTheMerchantsThere() throws Exception {
        ActivityController<ShopActivity> shop = openShop();
        RecyclerView list = shop.get().findViewById(R.id.merchants_recyclerview);
        ShopSearchActivity search = openSearch(shop);
        RecyclerView suggestions = suggestions(search);
        EditText placeText = ((ShopSearchView) search.findViewById(R.id.searchview_merchants)).locationEditText;
        // Focus looks the empty text up first; its late answer would replace the typed one's.
        placeText.requestFocus();
        // The current-location suggestion shows once the lookup for the empty text has answered;
        // only then is the place typed.
        Screens.waitUntil(() -> Screens.texts(suggestions).contains(search.getString(R.string.shop_search_current_location)));
        placeText.setText("bakers");
        Screens.waitUntil(() -> Screens.texts(suggestions).contains("Bakersfield, CA"));
        Screens.click(suggestions, "Bakersfield, CA");
        returnResult(shop, search);

        // The place search lists just the merchant found at Bakersfield.
        Screens.waitUntil(() -> names(list).equals(Arrays.asList("Summit Outdoor")));
        assertTrue(((TextView) shop.get().findViewById(R.id.shop_search_display_textview)).getText().toString().contains("Bakersfield, CA"));
    }

    @Test
    public void anOnlineMerchantSearchFiltersTheOnlineListAndARowShopsThere() throws Exception {
        signIn(Screens.MEMBER_EMAIL);
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, ShopActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        ViewPager pager = shop.viewPager;
        // Tab 1 holds the online merchants; its fragment and view are made after the page changes,
        // so the test waits for them.
        pager.setCurrentItem(1);
        Screens.waitUntil(() -> shop.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof OnlineMerchantsFragment && f.getView() != null));
        View online = shop.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof OnlineMerchantsFragment).findFirst().get().requireView();
        RecyclerView list = online.findViewById(R.id.recyclerview);
        Screens.waitUntil(() -> Screens.texts(list).contains("Page Turner Books"));

        online.findViewById(R.id.searchInput).performClick();
        // The next started intent is only peeked at, so Screens.next can still take it; it is kept
        // to hand the result back.
        Intent request = shadowOf(shop).peekNextStartedActivity();
        Activity search = Screens.next(shop);
        EditText searchText = search.findViewById(R.id.searchEditText);
        searchText.setText("page");
        RecyclerView suggestions = search.findViewById(R.id.searchRecyclerView);
        Screens.waitUntil(() -> Screens.texts(suggestions).contains("Page Turner Books"));
        Screens.click(suggestions, "Page Turner Books");
        // Picking a suggestion finishes the search screen with its result.
        assertTrue(search.isFinishing());
        shadowOf(shop).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // The list is filtered once another online merchant is gone, and the chosen one heads it.
        Screens.waitUntil(() -> !Screens.texts(list).contains("Pixel Electronics"));
        assertEquals("Page Turner Books", Screens.texts(list).get(0));

        // Affiliations for this merchant and member are counted before the tap, so the wait below
        // looks for exactly one more.
        int affiliations = affiliations(backend, "d1000000-0000-4000-8000-000000000007");
        Screens.click(list, "Page Turner Books");
        assertTrue(Screens.next(shop) instanceof WebViewActivity);
        // Opening an online merchant shows it in a web view and records one affiliation in the
        // backend.
        Screens.waitUntil(() -> affiliations(backend, "d1000000-0000-4000-8000-000000000007") == affiliations + 1);
    }

    @Test
    public void theHotelsTabOpensTravelSearchForTheMember() throws Exception {
        signIn(Screens.MEMBER_EMAIL);
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, ShopActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        // Tab 2 is the hotels tab; idling the main looper lets its page be made before its text is
        // clicked.
        shop.viewPager.setCurrentItem(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Screens.click(shop.viewPager, shop.getString(R.string.layout_merchants_hotels_search));
        Activity travel = Screens.next(shop);
        assertTrue(travel instanceof WebViewActivity);
        // The travel address carries the signed-in member's id.
        assertEquals("https://travel.valtavio.example/?member=a1000000-0000-4000-8000-000000000001",
                travel.getIntent().getStringExtra(WebViewActivity.ARG_KEY_URL));
    }

    @Test
    public void aMerchantOpenedByItsGuidLoadsAndOffersItsGiftCards() throws Exception {
        signIn(Screens.MEMBER_EMAIL);
        // As from a nearby-offer notification: the merchant is not among those already listed.
        Activity details = Robolectric.buildActivity(MerchantDetailsActivity.class,
                MerchantDetailsActivity.newIntent(RuntimeEnvironment.getApplication(), "d1000000-0000-4000-8000-000000000003")).setup().get();

        // The gift card title shows once the merchant has loaded.
        Screens.waitUntil(() -> Screens.texts(details.getWindow().getDecorView()).contains(details.getString(R.string.gift_card_buy_title)));
        assertTrue(Screens.texts(details.getWindow().getDecorView()).contains("Green Leaf Grocers - Valencia"));
        // The screen stays open after loading.
        assertFalse(details.isFinishing());
    }

    @Test
    public void aMerchantWebsiteStoredWithoutSchemeOpensOverHttps() throws Exception {
        // The stored website has no scheme.
        backend.edit(state -> {
            for (JsonNode merchant : state.get("merchants")) {
                if (merchant.get("MGID").asText().equals("d1000000-0000-4000-8000-000000000003")) {
                    ((ObjectNode) merchant).put("WURL", "greenleaf.example.com");
                }
            }
        });
        signIn(Screens.MEMBER_EMAIL);
        Activity details = Robolectric.buildActivity(MerchantDetailsActivity.class,
                MerchantDetailsActivity.newIntent(RuntimeEnvironment.getApplication(), "d1000000-0000-4000-8000-000000000003")).setup().get();
        Screens.waitUntil(() -> Screens.texts(details.getWindow().getDecorView()).contains(details.getString(R.string.gift_card_buy_title)));

        Screens.click(details.getWindow().getDecorView(), details.getString(R.string.merchant_button_website));
        assertEquals("https://greenleaf.example.com", shadowOf(details).getNextStartedActivity().getData().toString());
    }

    @Test
    public void theMapMarksNearbyMerchantsAndAnInfoWindowOpensTheMerchant() throws Exception {
        ShopActivity shop = openShop().get();

        // The toggle menu item switches the shop from list to map.
        shop.onOptionsItemSelected(new RoboMenuItem(R.id.action_toggle_view));
        Screens.waitUntil(() -> Screens.find(shop.getWindow().getDecorView(), MapView.class) != null);
        MapView map = Screens.find(shop.getWindow().getDecorView(), MapView.class);
        // More than ten children means the map has laid out what it shows before its children are
        // searched.
        Screens.waitUntil(() -> map.getChildCount() > 10);
        OnlineMerchantsFragment onlineFragment = (OnlineMerchantsFragment) shop.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof OnlineMerchantsFragment).findFirst().get();
        // The tab's view is made anew and loads its first page again, into the same list.
        Screens.waitUntil(() -> onlineFragment.requireView().findViewById(R.id.merchantsLoading).getVisibility() != View.VISIBLE);
        List<String> online = Screens.texts(onlineFragment.requireView().findViewById(R.id.recyclerview));
        // Pixel Electronics appears at most once: its first and last positions in the online list
        // are the same, so the reload did not double the list.
        assertEquals(online.indexOf("Pixel Electronics"), online.lastIndexOf("Pixel Electronics"));
        // Only the first ImageView among the map's children is clicked.
        for (int i = 0; i < map.getChildCount(); i++) {
            if (map.getChildAt(i) instanceof android.widget.ImageView) {
                map.getChildAt(i).performClick();
                break;
            }
        }
        // Idling the main looper lets the click's effects run before the info window's text is
        // clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Screens.click(map, "Ridgeline Stop 01");
        Activity details = Screens.next(shop);
        assertTrue(details instanceof MerchantDetailsActivity);
        // The merchant's gift cards must arrive before the test ends.
        giftCardsArrive(((MerchantDetailsActivity) details).merchantDetailsViewModel.getGiftCards());
    }

    @Test
    public void aMemberWithoutALinkedCardIsWarnedInTheShop() throws Exception {
        // This member has no linked card, so the shop's top area shows the warning.
        signIn("casey.lee@example.com");
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, ShopActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();

        Screens.waitUntil(() -> Screens.texts(shop.findViewById(R.id.container_top)).contains(shop.getString(R.string.warning_no_linked_cards_title)));
    }

    @Test
    public void aMerchantGroupShowsItsNameAndRebateRange() throws Exception {
        signIn(Screens.MEMBER_EMAIL);
        MerchantGroupDetailsActivity group = Robolectric.buildActivity(MerchantGroupDetailsActivity.class,
                MerchantGroupDetailsActivity.newIntent(RuntimeEnvironment.getApplication(), "c1000000-0000-4000-8000-000000000003")).setup().get();

        // Pixel Electronics earns 2% in store and 1.5% online.
        String range = group.getString(R.string.merchant_group_percentage_range, "1.5", "2");
        // The range is polled because the group loads after the screen is set up.
        Screens.waitUntil(() -> Screens.texts(group.getWindow().getDecorView()).contains(range));
        assertTrue(Screens.texts(group.getWindow().getDecorView()).contains("Pixel Electronics"));
        // The group screen also asks for gift cards; waiting keeps its answer inside this test.
        giftCardsArrive(group.merchantGroupDetailsViewModel.getGiftCards());
    }

    /**
     * Signs in and waits for the dashboard's nearby merchants: they come through the same
     * repository as the shop's, so a late answer would replace the shop's list.
     */
    private static Activity signIn(String email) throws Exception {
        // The panel is polled until the nearest stop is in it, which means its merchants have
        // arrived.
        Activity dashboard = Screens.signIn(email);
        Screens.waitUntil(() -> {
            MerchantsPanelView panel = Screens.find(dashboard.getWindow().getDecorView(), MerchantsPanelView.class);
            return panel != null && Screens.texts(panel).contains("Ridgeline Stop 01");
        });
        return dashboard;
    }

    /** Signs in and opens the shop as the app's other screens do, once its first page is listed. */
    private static ActivityController<ShopActivity> openShop() throws Exception {
        signIn(Screens.MEMBER_EMAIL);
        ActivityController<ShopActivity> shop = Robolectric.buildActivity(ShopActivity.class, ShopActivity.newIntent(RuntimeEnvironment.getApplication())).setup();
        RecyclerView list = shop.get().findViewById(R.id.merchants_recyclerview);
        // More than two names means the first page has been listed.
        Screens.waitUntil(() -> names(list).size() > 2);
        return shop;
    }

    /** The search screen's suggestions, once its categories are listed. */
    private static RecyclerView suggestions(ShopSearchActivity search) throws Exception {
        RecyclerView suggestions = Screens.find(search.getWindow().getDecorView(), RecyclerView.class);
        // The categories come first, so Groceries showing means the suggestions are ready.
        Screens.waitUntil(() -> Screens.texts(suggestions).contains("Groceries"));
        return suggestions;
    }

    /** Taps the search summary and opens the search screen; the shop goes to the background meanwhile. */
    private static ShopSearchActivity openSearch(ActivityController<ShopActivity> shop) throws Exception {
        ((TextView) shop.get().findViewById(R.id.shop_search_display_textview)).performClick();
        ShopSearchActivity search = (ShopSearchActivity) Screens.next(shop.get());
        // The shop is paused and stopped by hand, as it would be behind the search screen.
        shop.pause().stop();
        return search;
    }

    /** Brings the shop back with the finished search screen's result, as the system would. */
    private static void returnResult(ActivityController<ShopActivity> shop, Activity search) throws Exception {
        // Waits until the search screen is finishing, so its result code and intent are set before
        // they are read.
        Screens.waitUntil(search::isFinishing);
        // The result is delivered after restart and before resume, as the system delivers it to a
        // returning screen.
        shop.restart();
        shop.get().onActivityResult(ShopActivity.REQUEST_MODIFY_SEARCH, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        shop.resume();
    }

    /**
     * Waits for the member's gift cards that a merchant screen asks for, so that no answer is still
     * on its way when the next test signs out (the gift cards repository fails on a late one).
     */
    private static void giftCardsArrive(LiveData<? extends NetworkResource<?>> giftCards) throws Exception {
        // Ends only on a SUCCESS status; a null value means no answer yet.
        Screens.waitUntil(() -> giftCards.getValue() != null && giftCards.getValue().status == NetworkStatus.SUCCESS);
    }

    /**
     * Reads merchant names from laid-out rows only; rows without a name view, such as the end row
     * or the empty state, are skipped.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.merchant_textview_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /**
     * Counts the backend's affiliation records for this merchant and this member. path returns a
     * missing node when there are no affiliates, and that gives 0.
     */
    private static int affiliations(StubBackend backend, String merchantGuid) {
        int count = 0;
        for (JsonNode affiliate : backend.snapshot().path("affiliates")) {
            if (affiliate.path("merchant").asText().equals(merchantGuid)
                    && affiliate.path("member").asText().equals("a1000000-0000-4000-8000-000000000001")) {
                count++;
            }
        }
        return count;
    }
}
