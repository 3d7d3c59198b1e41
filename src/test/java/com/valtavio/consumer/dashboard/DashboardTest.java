/*
 * Checks what the dashboard shows after sign-in: the member's first savings account with its
 * formatted balance, the merchants picked by location, the taps that open other screens, and the
 * wellness redirect. The first test grants fine location and sets a last known GPS fix, so the
 * nearby merchant appears and a zip-code merchant does not. The second dismisses the location
 * rationale with its neutral button, so the zip-code merchants show instead. firstSavingsAccount
 * reads the backend snapshot to learn which name and balance the panel must show.
 */
package com.valtavio.consumer.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fasterxml.jackson.databind.JsonNode;
import com.valtavio.consumer.R;
import com.valtavio.consumer.Screens;
import com.valtavio.consumer.features.accounts.views.SavingsAccountsActivity;
import com.valtavio.consumer.features.dashboard.views.DashboardActivity;
import com.valtavio.consumer.features.merchants.views.ShopActivity;
import com.valtavio.consumer.features.more.MoreActivity;
import com.valtavio.consumer.features.transfer.views.TransferActivity;
import com.valtavio.consumer.features.wellness.views.WellnessActivity;
import com.valtavio.consumer.utilities.UiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void afterLoginTheDashboardShowsTheMembersAccountsAndTheMerchantsNearby() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Permission and last known location are set before sign-in, so the dashboard has them
        // when it first asks for merchants.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location bakersfield = new Location(LocationManager.GPS_PROVIDER);
        bakersfield.setLatitude(35.3440);
        bakersfield.setLongitude(-119.0590);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, bakersfield);

        Activity dashboard = Screens.signIn();
        assertTrue(dashboard instanceof DashboardActivity);
        View panels = dashboard.findViewById(R.id.recyclerview_root);
        JsonNode firstSavings = firstSavingsAccount();
        // The merchants and the accounts answer each on their own.
        Screens.waitUntil(() -> Screens.texts(panels).contains("Summit Outdoor") && Screens.texts(panels).contains(firstSavings.path("account_name").asText()));

        List<String> texts = Screens.texts(panels);
        assertTrue(texts.contains(firstSavings.path("account_name").asText()));
        // The balance is formatted with the app's own dollar formatter, so the text matches
        // exactly.
        assertTrue(texts.contains(UiUtils.formatDollarAmount(firstSavings.path("balance").decimalValue())));
        // With a location known, the zip-code merchant is left out.
        assertFalse(texts.contains("Bean Street Coffee"));

        // Each getNextStartedActivity call removes the start it returns, so each check sees only
        // the start caused by the click just before it.
        Screens.click(panels, "Savings accounts");
        assertEquals(SavingsAccountsActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        Screens.click(panels, "Shop");
        assertEquals(ShopActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        dashboard.findViewById(R.id.maintoolbar_icon_start).performClick();
        assertEquals(MoreActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        dashboard.findViewById(R.id.maintoolbar_icon_end).performClick();
        assertEquals(TransferActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutLocationTheMerchantsAreThoseInTheMembersZipCode() throws Exception {
        Activity dashboard = Screens.signIn();
        // Without the location permission, sign-in leaves a rationale dialog; its neutral button
        // declines it.
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        rationale.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

        View panels = dashboard.findViewById(R.id.recyclerview_root);
        Screens.waitUntil(() -> Screens.texts(panels).contains("Bean Street Coffee"));
        List<String> texts = Screens.texts(panels);
        assertTrue(texts.contains("Green Leaf Grocers"));
        assertFalse(texts.contains("Summit Outdoor"));
    }

    @Test
    public void aMemberInTheWellnessProgrammeIsTakenToWellness() throws Exception {
        // A different seeded member, who is in the wellness programme.
        Activity dashboard = Screens.signIn("robin.wells@example.com");

        // The redirect starts wellness after the dashboard opens, and the dashboard finishes
        // itself.
        Screens.waitUntil(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        assertEquals(WellnessActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dashboard.isFinishing());
    }

    /** The member's first open savings account as the backend lists them: the panel's first card. */
    private static JsonNode firstSavingsAccount() throws Exception {
        JsonNode db = Screens.backend().snapshot();
        String member = "";
        // The loop does not stop at a match, so if several members had the email, the last one
        // would be used.
        for (JsonNode m : db.path("members")) {
            if (m.path("E").asText().equals(Screens.MEMBER_EMAIL)) member = m.path("UG").asText();
        }
        // Skips accounts with account_type_id 4 and those marked _deleted; the first one left, in
        // backend order, is the panel's first card.
        for (JsonNode account : db.path("accounts")) {
            if (account.path("_owner").asText().equals(member) && account.path("account_type_id").asInt() != 4
                    && !account.path("_deleted").asBoolean()) {
                return account;
            }
        }
        throw new AssertionError("no savings account");
    }
}
