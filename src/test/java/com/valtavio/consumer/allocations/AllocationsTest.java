/*
 * Tests the allocations screen against the stub backend. Each test writes a member's allocation
 * shares and enabled flag straight into the backend's JSON, opens the screen from the savings
 * list, presses its controls and reads the saved shares back. setAllocations collects the member's
 * live accounts by name, rewrites that member's allocation array and returns the name-to-guid map
 * the assertions use. The cases are a resumed 60/40 split that is still there on reopening, a save
 * the backend refuses, and a decrease smaller than the step.
 */
package com.valtavio.consumer.allocations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.valtavio.consumer.R;
import com.valtavio.consumer.Screens;
import com.valtavio.consumer.features.accounts.views.SavingsAccountsActivity;
import com.valtavio.consumer.features.allocations.views.AllocationsActivity;
import com.valtavio.consumer.features.shared.views.loadingbutton.LoadingButton;
import com.valtavio.consumer.stub.StubBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AllocationsTest {

    /**
     * One of the seeded member's accounts; its row and its share are the ones the tests change.
     */
    private static final String SAVINGS = "Vacation Fund";

    @Test
    public void aMemberResumesAllocationsSplitsThem60To40AndFindsThemKept() throws Exception {
        // Starts disabled, with the whole 100 in the spending account.
        Map<String, String> accounts = setAllocations(false, 100, 0, 0);
        Activity allocations = openAllocations();
        View root = allocations.findViewById(R.id.container_main);
        Screens.waitUntil(() -> Screens.texts(root).contains(SAVINGS));

        // The paused state answers on its own, apart from the list.
        CompoundButton pause = allocations.findViewById(R.id.switchview);
        // The switch reads checked while allocations are disabled. Clicking it turns them on in
        // the backend at once, without pressing save.
        Screens.waitUntil(pause::isChecked);
        pause.performClick();
        StubBackend backend = Screens.backend();
        Screens.waitUntil(() -> member(backend).path("_allocEnabled").asBoolean());

        View savingsRow = row(root, SAVINGS);
        // Each increase moves 5 points from spending to this account, so eight clicks turn 100/0
        // into 60/40 (8 × 5 = 40).
        for (int i = 0; i < 8; i++) {
            savingsRow.findViewById(R.id.allocation_increase).performClick();
        }
        ((LoadingButton) allocations.findViewById(R.id.button)).getButton().performClick();
        Screens.waitUntil(allocations::isFinishing);

        Map<String, Integer> saved = saved();
        assertEquals(Integer.valueOf(60), saved.get(accounts.get("Spending Account")));
        assertEquals(Integer.valueOf(40), saved.get(accounts.get(SAVINGS)));

        // A new instance that loads from the backend, so what it shows is the saved state and not
        // the earlier screen's.
        Activity reopened = Robolectric.buildActivity(AllocationsActivity.class,
                AllocationsActivity.Companion.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        View reopenedRoot = reopened.findViewById(R.id.container_main);
        String forty = reopened.getString(R.string.allocation_percent, 40);
        // The row is null until the list has bound it, so that is checked before its texts are
        // read.
        Screens.waitUntil(() -> row(reopenedRoot, SAVINGS) != null && Screens.texts(row(reopenedRoot, SAVINGS)).contains(forty));
        assertTrue(Screens.texts(reopened.findViewById(R.id.allocations_spending_account)).contains(reopened.getString(R.string.allocation_percent, 60)));
        // Unchecked means the enabled flag set earlier was kept.
        assertFalse(((CompoundButton) reopened.findViewById(R.id.switchview)).isChecked());
    }

    @Test
    public void aSaveTheBackendRefusesShowsAnErrorAndKeepsTheScreen() throws Exception {
        // Allocations that do not add up to 100 (the backend's rule) stay so on the screen.
        Map<String, String> accounts = setAllocations(true, 50, 20, 10);
        Activity allocations = openAllocations();
        View root = allocations.findViewById(R.id.container_main);
        Screens.waitUntil(() -> Screens.texts(root).contains(SAVINGS));

        ((LoadingButton) allocations.findViewById(R.id.button)).getButton().performClick();
        // A refused save shows a generic error toast, and the stored shares stay as they were.
        Screens.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(allocations.getString(R.string.shared_error_generic_full), ShadowToast.getTextOfLatestToast());
        assertFalse(allocations.isFinishing());
        assertEquals(Integer.valueOf(50), saved().get(accounts.get("Spending Account")));

        // The screen can still be changed for another try.
        row(root, SAVINGS).findViewById(R.id.allocation_decrease).performClick();
        // The decrease takes 5 from Vacation Fund (20 to 15) and gives it to spending (50 to 55).
        assertTrue(Screens.texts(allocations.findViewById(R.id.allocations_spending_account)).contains(allocations.getString(R.string.allocation_percent, 55)));
    }

    @Test
    public void decreasingAShareBelowTheStepMovesOnlyWhatItHolds() throws Exception {
        // Vacation Fund holds only 3, which is less than the 5-point step.
        setAllocations(true, 97, 3, 0);
        Activity allocations = openAllocations();
        View root = allocations.findViewById(R.id.container_main);
        Screens.waitUntil(() -> Screens.texts(root).contains(SAVINGS));

        row(root, SAVINGS).findViewById(R.id.allocation_decrease).performClick();
        // Spending reaches 100 rather than 102, so only the 3 points the account held were moved.
        assertTrue(Screens.texts(allocations.findViewById(R.id.allocations_spending_account)).contains(allocations.getString(R.string.allocation_percent, 100)));
    }

    private static Activity openAllocations() throws Exception {
        Screens.signIn();
        Activity list = Robolectric.buildActivity(SavingsAccountsActivity.class,
                SavingsAccountsActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        // On the list screen this button opens the allocations screen.
        list.findViewById(R.id.button).performClick();
        Activity allocations = Screens.next(list);
        assertEquals(AllocationsActivity.class, allocations.getClass());
        return allocations;
    }

    /** The AllocationView row showing this account's name, or null. */
    private static View row(View root, String name) {
        // Only child views that currently exist are searched.
        ViewGroup rows = root.findViewById(R.id.recyclerview);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (Screens.texts(rows.getChildAt(i)).contains(name)) return rows.getChildAt(i);
        }
        return null;
    }

    /**
     * Sets the seeded member's allocations (spending, Vacation Fund, Emergency Fund; any other
     * account 0) and whether they are enabled; returns account name to guid.
     */
    private static Map<String, String> setAllocations(boolean enabled, int spending, int vacation, int emergency) throws Exception {
        Map<String, String> accounts = new LinkedHashMap<>();
        // Accounts are matched to the member by comparing their _owner with the member's UG value.
        // Deleted accounts are left out.
        String member = member().path("UG").asText();
        for (JsonNode account : Screens.backend().snapshot().path("accounts")) {
            if (account.path("_owner").asText().equals(member) && !account.path("_deleted").asBoolean()) {
                accounts.put(account.path("account_name").asText(), account.path("account_id").asText());
            }
        }
        Screens.backend().edit(db -> {
            for (JsonNode m : db.path("members")) {
                if (!m.path("UG").asText().equals(member)) continue;
                ((ObjectNode) m).put("_allocEnabled", enabled);
                // putArray replaces any existing allocations, so only the accounts collected above
                // get shares. Any other account not named here gets 0.
                ArrayNode shares = ((ObjectNode) m).putArray("_allocations");
                for (Map.Entry<String, String> account : accounts.entrySet()) {
                    int share = account.getKey().equals("Spending Account") ? spending
                            : account.getKey().equals(SAVINGS) ? vacation
                            : account.getKey().equals("Emergency Fund") ? emergency : 0;
                    shares.addObject().put("account_id", account.getValue()).put("allocation_percentage", share);
                }
            }
        });
        return accounts;
    }

    /**
     * Keyed by account guid; a repeated guid would keep only its last share.
     */
    private static Map<String, Integer> saved() throws Exception {
        Map<String, Integer> saved = new LinkedHashMap<>();
        for (JsonNode share : member().path("_allocations")) {
            saved.put(share.path("account_id").asText(), share.path("allocation_percentage").asInt());
        }
        return saved;
    }

    private static JsonNode member() throws Exception {
        return member(Screens.backend());
    }

    /**
     * Takes a fresh snapshot on every call, so waits built on it see new backend state. It fails
     * the test when no member's E value equals Screens.MEMBER_EMAIL.
     */
    private static JsonNode member(StubBackend backend) {
        for (JsonNode member : backend.snapshot().path("members")) {
            if (member.path("E").asText().equals(Screens.MEMBER_EMAIL)) return member;
        }
        throw new AssertionError("no member " + Screens.MEMBER_EMAIL);
    }
}
