/*
 * Drives the hotel reservations flow through Robolectric against a stub backend: it signs in,
 * opens the list from the More screen, then follows a reservation into its details and its manage
 * page. Expected texts come from the stub's own reservation records rather than being hard-coded,
 * so reservation, dates and day turn a record into the strings the screens should show. page
 * reaches each tab's list through the fragment the pager adapter tagged for it. Every check on
 * loaded content waits first, since rows arrive after the screens start.
 */
package com.valtavio.consumer.reservations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.tabs.TabLayout;
import com.valtavio.consumer.R;
import com.valtavio.consumer.Screens;
import com.valtavio.consumer.features.reservations.views.ReservationDetailsActivity;
import com.valtavio.consumer.features.reservations.views.ReservationView;
import com.valtavio.consumer.features.reservations.views.ReservationsActivity;
import com.valtavio.consumer.features.shared.WebViewActivity;
import com.valtavio.consumer.stub.StubBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

/** Job 21: the member's hotel reservations, upcoming and past, and one reservation's details. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ReservationsTest {

    @Test
    public void upcomingAndPastStaysLandOnTheirTabsAndARowOpensItsDetails() throws Exception {
        StubBackend backend = Screens.backend();
        JsonNode upcoming = reservation(backend, "HH-20988");
        JsonNode past = reservation(backend, "HH-20417");
        // open returns once the list activity has started; its tabs exist at once but their rows
        // do not, hence the wait below.
        Activity reservations = open(Screens.MEMBER_EMAIL);

        assertEquals(reservations.getString(R.string.reservations_future), tab(reservations, 0));
        assertEquals(reservations.getString(R.string.reservations_past), tab(reservations, 1));
        Screens.waitUntil(() -> page(reservations, 0).getChildAt(0) instanceof ReservationView
                && page(reservations, 1).getChildAt(0) instanceof ReservationView);
        List<String> upcomingTab = Screens.texts(page(reservations, 0));
        List<String> pastTab = Screens.texts(page(reservations, 1));
        assertTrue(upcomingTab.toString(), upcomingTab.contains(dates(reservations, upcoming)));
        assertTrue(pastTab.toString(), pastTab.contains(dates(reservations, past)));
        // Each date range must appear on one tab only, which shows the split is not the same list
        // repeated on both pages.
        assertTrue(!upcomingTab.contains(dates(reservations, past)) && !pastTab.contains(dates(reservations, upcoming)));

        // The wait above guarantees this first child is a ReservationView, and clicking it
        // launches the details screen.
        page(reservations, 0).getChildAt(0).performClick();
        Activity details = Screens.next(reservations);
        assertTrue(details instanceof ReservationDetailsActivity);
        RecyclerView rows = details.findViewById(R.id.recyclerview_root);
        // Waiting on one row's text confirms the details have been fetched and bound before the
        // whole set is compared.
        Screens.waitUntil(() -> Screens.texts(rows).contains("27 Tourney Rd, Valencia, CA 91355"));
        assertTrue(Screens.texts(rows).toString(), Screens.texts(rows).containsAll(List.of("(661) 555-0206", "HH-20988", Screens.MEMBER_EMAIL,
                day(upcoming.get("checkin_date")), day(upcoming.get("checkout_date")), "2 nights")));
        // RecyclerView binds only rows near the viewport, so the rows at the bottom are checked
        // after scrolling to the last adapter position, even on the tall h1000dp screen.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        Screens.waitUntil(() -> Screens.texts(rows).contains("$258.00"));
        assertTrue(Screens.texts(rows).toString(), Screens.texts(rows).containsAll(List.of("$258.00", "$20.64",
                details.getString(R.string.reservation_details_customer_service, "(800) 555-0150"))));

        details.findViewById(R.id.button).performClick();
        Activity manage = Screens.next(details);
        assertTrue(manage instanceof WebViewActivity);
        // The stub's external_url carries a {base} placeholder that must be filled with the stub
        // server's address, and the web view is expected to load the result with
        // "&hide_template=1" appended.
        assertEquals(upcoming.get("external_url").asText().replace("{base}", backend.baseUrl()) + "&hide_template=1",
                shadowOf((WebView) manage.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void aMemberWithNoStaysSeesTheEmptyStateOnBothTabs() throws Exception {
        // This address has no stays in the stub.
        Activity reservations = open("jamie.rivera@example.com");

        // Each tab shows the empty string on its own, so both pages are checked.
        String empty = reservations.getString(R.string.reservations_empty);
        Screens.waitUntil(() -> Screens.texts(page(reservations, 0)).contains(empty)
                && Screens.texts(page(reservations, 1)).contains(empty));
    }

    /** Signs the member in and opens the reservations from the More screen's row. */
    private static Activity open(String email) throws Exception {
        Activity dashboard = Screens.signIn(email);
        // The toolbar's start icon is the way into the More screen.
        dashboard.findViewById(R.id.maintoolbar_icon_start).performClick();
        Activity more = Screens.next(dashboard);
        RecyclerView rows = more.findViewById(R.id.moreRecyclerView);
        Screens.waitUntil(() -> Screens.texts(rows).contains("Hotel Reservations"));
        // Screens.click picks the row by its text, so the wait before it makes sure that row is
        // bound.
        Screens.click(rows, "Hotel Reservations");
        Activity reservations = Screens.next(more);
        assertTrue(reservations instanceof ReservationsActivity);
        return reservations;
    }

    private static String tab(Activity reservations, int position) {
        TabLayout tabs = reservations.findViewById(R.id.tablayout);
        return tabs.getTabAt(position).getText().toString();
    }

    /** The list on the pager's page at this position. */
    private static RecyclerView page(Activity reservations, int position) {
        ViewPager pager = reservations.findViewById(R.id.viewpager);
        // FragmentPagerAdapter tags each page "android:switcher:" plus the pager's id and the
        // position, so this finds the fragment without touching the adapter. The fragment's root
        // view is taken to be the list itself.
        View view = ((FragmentActivity) reservations).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + position).getView();
        return (RecyclerView) view;
    }

    private static JsonNode reservation(StubBackend backend, String externalId) {
        for (JsonNode reservation : backend.snapshot().get("reservations")) {
            if (externalId.equals(reservation.get("external_id").asText())) {
                return reservation;
            }
        }
        // A missing record fails here with its id instead of a null dereference later.
        throw new AssertionError("no reservation " + externalId);
    }

    private static String dates(Activity activity, JsonNode reservation) {
        // Fills the app's date-range string with both days, each formatted by day, so the result
        // can be matched against the row text exactly.
        return activity.getString(R.string.reservations_date_range, day(reservation.get("checkin_date")), day(reservation.get("checkout_date")));
    }

    private static String day(JsonNode date) {
        // Only the first ten characters, the ISO calendar date, are parsed, so any time part after
        // them is dropped. The pattern gives an abbreviated month, a two-digit day and a
        // four-digit year in the test's default locale.
        return LocalDate.parse(date.asText().substring(0, 10)).format(DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.getDefault()));
    }
}
