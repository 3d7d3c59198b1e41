/*
 * Checks the More screen reached from the dashboard toolbar's start icon. openMore signs in, opens
 * the screen and waits until its list has rows. The test then compares the visible row texts with
 * the row names read from the stub backend's features tree. profileRows finds those names by
 * walking from the myprofilepage feature into its directdepositordebitcard child, whose features
 * are the expected rows in order. Each row is then clicked in turn, and the intent it starts is
 * checked for its target activity class and, for three of the rows, its extras.
 */
package com.valtavio.consumer.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.valtavio.consumer.R;
import com.valtavio.consumer.Screens;
import com.valtavio.consumer.features.help.ContactActivity;
import com.valtavio.consumer.features.help.ContactFragment;
import com.valtavio.consumer.features.invitations.InviteUserActivity;
import com.valtavio.consumer.features.linkedcards.views.LinkedCardsActivity;
import com.valtavio.consumer.features.more.MoreActivity;
import com.valtavio.consumer.features.reservations.views.ReservationsActivity;
import com.valtavio.consumer.features.settings.SettingsActivity;
import com.valtavio.consumer.features.shared.WebViewActivity;
import com.valtavio.consumer.features.terms.TermsActivity;
import com.valtavio.consumer.stub.StubBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Job 24: the More screen, from the main toolbar's start icon. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MoreTest {

    /** Signs the seeded member in and opens More from the dashboard's toolbar, with its rows loaded (all shown on a h1000dp screen). */
    public static Activity openMore() throws Exception {
        Activity dashboard = Screens.signIn();
        dashboard.findViewById(R.id.maintoolbar_icon_start).performClick();
        Activity more = Screens.next(dashboard);
        assertTrue(more instanceof MoreActivity);
        RecyclerView rows = more.findViewById(R.id.moreRecyclerView);
        // Both counts are checked because an adapter can report items before the RecyclerView has
        // laid out any child row views.
        Screens.waitUntil(() -> rows.getAdapter().getItemCount() > 0 && rows.getChildCount() > 0);
        return more;
    }

    @Test
    public void theRowsOfTheFeaturesTreeEachOpenTheirScreen() throws Exception {
        StubBackend backend = Screens.backend();
        Activity more = openMore();
        TextView name = more.findViewById(R.id.profileNameTextView);
        // The profile name is filled in after the screen appears, so the test waits for non-empty
        // text before comparing it.
        Screens.waitUntil(() -> name.getText().length() > 0);
        assertEquals("Alex Morgan", name.getText().toString());

        List<String> rowsInTree = new ArrayList<>();
        // Expected labels come from each row node's text field in tree order, so the comparison
        // below also checks the order of the rows.
        for (JsonNode row : profileRows(backend.snapshot())) {
            rowsInTree.add(row.get("text").asText());
        }
        RecyclerView rows = more.findViewById(R.id.moreRecyclerView);
        assertEquals(rowsInTree, Screens.texts(rows));

        // A LinkedHashMap keeps insertion order, so its key list can be compared with the tree's
        // rows and the clicks follow screen order.
        Map<String, Class<?>> screens = new LinkedHashMap<>();
        screens.put("Linked Cards", LinkedCardsActivity.class);
        screens.put("Hotel Reservations", ReservationsActivity.class);
        screens.put("Invite a Friend", InviteUserActivity.class);
        screens.put("Settings", SettingsActivity.class);
        screens.put("Help & FAQ", WebViewActivity.class);
        screens.put("Terms & Privacy", TermsActivity.class);
        screens.put("Contact Us", ContactActivity.class);
        // Contact Us and Delete Account both open ContactActivity and are told apart only by the
        // type extra checked below.
        screens.put("Delete Account", ContactActivity.class);
        // If the tree gains, loses or reorders a row, this fails before any click is made.
        assertEquals(rowsInTree, new ArrayList<>(screens.keySet()));
        for (Map.Entry<String, Class<?>> row : screens.entrySet()) {
            Screens.click(rows, row.getKey());
            // getNextStartedActivity removes the intent from Robolectric's queue, so each click is
            // checked only against the intent it produced.
            Intent started = shadowOf(more).getNextStartedActivity();
            // The row name is the assertion message, so a failure names the row that opened the
            // wrong screen.
            assertEquals(row.getKey(), row.getValue().getName(), started.getComponent().getClassName());
            if (row.getKey().equals("Help & FAQ")) {
                // The FAQ address is built from the stub backend's base URL plus /Pages/faq.
                assertEquals(backend.baseUrl() + "/Pages/faq", started.getStringExtra(WebViewActivity.ARG_KEY_URL));
            } else if (row.getKey().equals("Delete Account")) {
                // The fallback 0 is returned only if the extra is absent, and the row must carry
                // the delete-account type id.
                assertEquals(ContactFragment.Type.TYPE_DELETE_ACCOUNT.getId(), started.getIntExtra(ContactFragment.getARG_KEY_TYPE(), 0));
            } else if (row.getKey().equals("Contact Us")) {
                assertFalse(started.hasExtra(ContactFragment.getARG_KEY_TYPE()));
            }
        }
    }

    /**
     * Returns the features array of the first directdepositordebitcard entry nested in the first
     * matching myprofilepage feature.
     */
    private static JsonNode profileRows(JsonNode state) {
        for (JsonNode feature : state.get("features")) {
            if (feature.get("feature").asText().equals("myprofilepage")) {
                for (JsonNode sub : feature.get("features")) {
                    if (sub.get("feature").asText().equals("directdepositordebitcard")) {
                        return sub.get("features");
                    }
                }
            }
        }
        // Reached when either feature is missing, so the test fails with a message instead of
        // going on with a null.
        throw new AssertionError("no profile rows in the features tree");
    }
}
