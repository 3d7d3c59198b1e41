/*
 * Signs in the wellness member and checks what the wellness screen shows against the member's
 * _wellness data in a backend snapshot. With purses the list shows each purse, its linked page and
 * the history; without them it shows the account card and one activity card per person. The
 * purse-less test empties the purses in the backend and restores the snapshot's array in finally,
 * so later tests see them again. A third test reads the card and proxy numbers on the screen
 * behind the toolbar's start icon. The helpers find the member by email, the spending account by
 * type id 4, and the activities view by walking the views.
 */
package com.valtavio.consumer.wellness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.valtavio.consumer.R;
import com.valtavio.consumer.Screens;
import com.valtavio.consumer.features.shared.WebViewActivity;
import com.valtavio.consumer.features.wallet.views.TransactionHistoryActivity;
import com.valtavio.consumer.features.wellness.views.WellnessActivitiesView;
import com.valtavio.consumer.features.wellness.views.WellnessActivity;
import com.valtavio.consumer.stub.StubBackend;
import com.valtavio.consumer.utilities.UiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/** Job 22: the wellness programme, where the dashboard sends a member of it after login (its list's four rows all shown on a h1000dp screen). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class WellnessTest {
    /**
     * Matched against each member's E field in member().
     */
    private static final String MEMBER = "robin.wells@example.com";

    @Test
    public void aMemberWithPursesSeesEachPurseAndOpensItsPageAndTheHistory() throws Exception {
        StubBackend backend = Screens.backend();
        JsonNode db = backend.snapshot();
        // The purses are read before the screen opens, so the expected texts come from the same
        // data the screen loads.
        JsonNode purses = member(db).path("_wellness").path("purses");
        Activity wellness = openWellness();
        View list = wellness.findViewById(R.id.recyclerview);
        // Waiting for the second purse's name means the list is past its first card; the test
        // needs at least two purses.
        Screens.waitUntil(() -> Screens.texts(list).contains(purses.get(1).path("name").asText()));

        List<String> texts = Screens.texts(list);
        // Each purse must show its name, its balance formatted as dollars and "Expires " followed
        // by its expiration text as stored.
        for (JsonNode purse : purses) {
            assertTrue(texts.containsAll(List.of(purse.path("name").asText(),
                    UiUtils.formatDollarAmount(purse.path("balance").decimalValue()), "Expires " + purse.path("expiration").asText())));
        }
        // On the multi-purse programme the purses stand in for the account and the activities.
        assertFalse(texts.contains(member(db).path("_wellness").path("activities").get(0).path("name").asText()));

        // A purse's card opens its text, whose link opens the purse's page, once every answer is in.
        JsonNode purse = purses.get(0);
        Screens.settle();
        Screens.click(list, purse.path("name").asText());
        TextView info = wellness.findViewById(R.id.wellness_purse_top_info);
        // The info view must hold exactly one text, the purse's text field.
        assertEquals(List.of(purse.path("text").asText()), Screens.texts(info));
        ((Spanned) info.getText()).getSpans(0, info.length(), ClickableSpan.class)[0].onClick(info);
        // The expected URL is link_url with {base} replaced by the backend's base URL;
        // "{base}/purse" becomes that URL plus "/purse", compared with the extra of the activity
        // the link starts.
        assertEquals(purse.path("link_url").asText().replace("{base}", backend.baseUrl()),
                shadowOf(wellness).getNextStartedActivity().getStringExtra(WebViewActivity.ARG_KEY_URL));

        Screens.click(list, wellness.getString(R.string.layout_view_transaction_history));
        assertHistoryOfSpendingAccount(db, Screens.next(wellness));
    }

    @Test
    public void aMemberWithoutPursesSeesTheAccountAndEachActivityWithItsAmount() throws Exception {
        StubBackend backend = Screens.backend();
        JsonNode db = backend.snapshot();
        JsonNode wellnessData = member(db).path("_wellness");
        // putArray replaces the purses with an empty array; wellnessData still points into the
        // earlier snapshot, so the finally block can put the old array back.
        backend.edit(state -> ((ObjectNode) member(state).get("_wellness")).putArray("purses"));
        try {
            Activity wellness = openWellness();
            View list = wellness.findViewById(R.id.recyclerview);
            JsonNode summaries = wellnessData.path("activities");
            String balance = UiUtils.formatDollarAmount(spendingAccount(db).path("balance").decimalValue());
            // The account card shows the spending account's balance, so that and the first
            // activity name mark the list as loaded.
            Screens.waitUntil(() -> Screens.texts(list).containsAll(List.of(balance, summaries.get(0).path("name").asText())));

            // One card per member on the programme, paged sideways.
            RecyclerView cards = activitiesView(list).findViewById(R.id.recyclerview);
            BigDecimal earned = BigDecimal.ZERO, toEarn = BigDecimal.ZERO;
            for (int i = 0; i < summaries.size(); i++) {
                // Scrolls to card i and drains the main looper so that card is bound; the
                // assertion below expects the pager to hold only that card's texts.
                cards.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                JsonNode summary = summaries.get(i);
                // Each card's expected texts start with the name and the primary or dependent
                // label.
                List<String> expected = new ArrayList<>(List.of(summary.path("name").asText(), wellness.getString(
                        summary.path("is_primary").asBoolean() ? R.string.wellness_activity_primary : R.string.wellness_activity_dependent)));
                BigDecimal total = BigDecimal.ZERO;
                for (JsonNode activity : summary.path("activities")) {
                    BigDecimal amount = activity.path("amount").decimalValue();
                    expected.add(activity.path("name").asText());
                    expected.add(UiUtils.formatDollarAmountToRemoveDecimalValuesIfPossible(amount));
                    // Completed amounts add to the card's total, the rest to the programme's
                    // still-to-earn total; activities of 10 completed and 15 open give a total of
                    // 10 and add 15 to toEarn.
                    if (activity.path("completed").asBoolean()) total = total.add(amount);
                    else toEarn = toEarn.add(amount);
                }
                // The card's total goes right after the label, ahead of the name and amount pairs.
                expected.add(2, UiUtils.formatDollarAmount(total));
                earned = earned.add(total);
                assertEquals(expected, Screens.texts(cards));
            }

            // The account card opens its totals and the history of its account.
            // Once every answer is in: a later one binds the card again, closed.
            Screens.settle();
            Screens.click(list, balance);
            // Once opened, the account card must show the earned and still-to-earn sums over every
            // card.
            assertTrue(Screens.texts(list).containsAll(List.of(UiUtils.formatDollarAmount(earned), UiUtils.formatDollarAmount(toEarn))));
            Screens.click(list, wellness.getString(R.string.layout_view_transaction_history));
            assertHistoryOfSpendingAccount(db, Screens.next(wellness));
        } finally {
            // Restores the purses whether or not the test passed.
            backend.edit(state -> ((ObjectNode) member(state).get("_wellness")).set("purses", wellnessData.get("purses")));
        }
    }

    @Test
    public void moreShowsTheWellnessAccountsProxyAndCardNumbers() throws Exception {
        JsonNode account = member(Screens.backend().snapshot()).path("_wellness").path("account");
        Activity wellness = openWellness();
        // The start icon opens the screen with the member's card and account numbers.
        wellness.findViewById(R.id.maintoolbar_icon_start).performClick();
        Activity more = Screens.next(wellness);

        TextView card = more.findViewById(R.id.profileCardNumberTextView);
        // The card number view becomes visible only once its data is shown, so the test waits for
        // that first.
        Screens.waitUntil(() -> card.getVisibility() == View.VISIBLE);
        assertEquals("Card #: " + account.path("card_number").asText(), card.getText().toString());
        // The account number uses the profile_account_number resource filled with proxy_number.
        assertEquals(more.getString(R.string.profile_account_number, account.path("proxy_number").asText()),
                ((TextView) more.findViewById(R.id.profileAccountNumberTextView)).getText().toString());
    }

    /** Signs the wellness member in through the login screen; the dashboard sends them on. */
    private static Activity openWellness() throws Exception {
        Activity wellness = Screens.next(Screens.signIn(MEMBER));
        assertEquals(WellnessActivity.class, wellness.getClass());
        return wellness;
    }

    /** The history screen lists what the member's spending account (the wellness account) holds. */
    private static void assertHistoryOfSpendingAccount(JsonNode db, Activity history) throws Exception {
        assertEquals(TransactionHistoryActivity.class, history.getClass());
        // Keeps the description of the last matching transaction in snapshot order; the history
        // must show it.
        String description = "";
        for (JsonNode tx : db.path("transactions")) {
            if (tx.path("_account").asText().equals(spendingAccount(db).path("account_id").asText())) description = tx.path("DES").asText();
        }
        String shown = description;
        Screens.waitUntil(() -> Screens.texts(history.findViewById(R.id.container_main)).contains(shown));
    }

    private static ObjectNode member(JsonNode db) {
        for (JsonNode member : db.path("members")) {
            // Returned as an ObjectNode so tests can edit the member's _wellness data in place.
            if (member.path("E").asText().equals(MEMBER)) return (ObjectNode) member;
        }
        throw new AssertionError("no member " + MEMBER);
    }

    private static JsonNode spendingAccount(JsonNode db) {
        for (JsonNode account : db.path("accounts")) {
            // The owner id comes from the wellness member's UG field, and type id 4 marks the
            // spending account.
            if (account.path("_owner").asText().equals(member(db).path("UG").asText()) && account.path("account_type_id").asInt() == 4) {
                return account;
            }
        }
        throw new AssertionError("no spending account");
    }

    /**
     * Returns the first WellnessActivitiesView in depth-first order, or null if none is in the
     * tree.
     */
    private static WellnessActivitiesView activitiesView(View view) {
        if (view instanceof WellnessActivitiesView) return (WellnessActivitiesView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WellnessActivitiesView found = activitiesView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
