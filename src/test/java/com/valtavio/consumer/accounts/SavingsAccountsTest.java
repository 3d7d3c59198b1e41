/*
 * Drives the savings-account screens end to end under Robolectric against the stub backend, and
 * checks each step both on screen and in the backend's JSON snapshot. The main test signs in and
 * opens the list from the dashboard's view-all link. It creates two accounts through the create
 * helper, opens one account's details, renames that account and then deletes it from the edit
 * screen. A second test checks that an empty name is rejected without any write to the backend.
 * The helpers take each newly started activity through Screens.nextController and look accounts up
 * by any field of a fresh snapshot.
 */
package com.valtavio.consumer.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.textfield.TextInputLayout;
import com.valtavio.consumer.R;
import com.valtavio.consumer.Screens;
import com.valtavio.consumer.features.accounts.views.CreateAccountActivity;
import com.valtavio.consumer.features.accounts.views.EditSavingsAccountActivity;
import com.valtavio.consumer.features.accounts.views.SavingsAccountDetailsActivity;
import com.valtavio.consumer.features.accounts.views.SavingsAccountsActivity;
import com.valtavio.consumer.features.allocations.views.AllocationsActivity;
import com.valtavio.consumer.features.shared.views.loadingbutton.LoadingButton;
import com.valtavio.consumer.features.wallet.views.TransactionHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.List;
import java.util.UUID;

// Tall enough to show the whole list of accounts.
@Config(qualifiers = "h2000dp")
@RunWith(RobolectricTestRunner.class)
public class SavingsAccountsTest {

    @Test
    public void aMemberCreatesTwoAccountsSeesThemRenamesOneAndDeletesOne() throws Exception {
        Activity dashboard = Screens.signIn();
        View panels = dashboard.findViewById(R.id.recyclerview_root);
        Screens.waitUntil(() -> Screens.texts(panels).contains(dashboard.getString(R.string.layout_view_all)));
        Screens.click(panels, dashboard.getString(R.string.layout_view_all));
        // The controller lets the test pause and resume the list around the child screens it
        // opens.
        ActivityController<Activity> list = Screens.nextController(dashboard);
        assertEquals(SavingsAccountsActivity.class, list.get().getClass());
        View rows = list.get().findViewById(R.id.recyclerview);
        // Vacation Fund is one of the signed-in member's accounts already in the backend, so once
        // it is seen the list has loaded.
        Screens.waitUntil(() -> Screens.texts(rows).contains("Vacation Fund"));

        // The amount field reads typed digits as cents: 150000 is $1,500.00.
        String trip = "Trip " + UUID.randomUUID().toString().substring(0, 6);
        // The random suffixes keep the names unique, because account() returns the first name
        // match and would otherwise find an older account.
        String rainy = "Rainy " + UUID.randomUUID().toString().substring(0, 6);
        create(list, trip, "150000");
        // An empty target is stored as zero. It is checked with signum, which ignores scale, so
        // both 0 and 0.00 pass.
        create(list, rainy, "");
        String tripGuid = account("account_name", trip).path("account_id").asText();
        // BigDecimal.equals also compares scale, so the backend must hold 1500.00 with two
        // decimals; 1500 alone would fail.
        assertEquals(new BigDecimal("1500.00"), account("account_id", tripGuid).path("target_amount").decimalValue());
        assertEquals(0, account("account_name", rainy).path("target_amount").decimalValue().signum());

        // Back on the list both show; only the one with a target shows it.
        Screens.waitUntil(() -> Screens.texts(rows).contains(rainy));
        List<String> shown = Screens.texts(rows);
        String targetLabel = list.get().getString(R.string.account_target_amount, "");
        // In each row the target line comes two texts after the name. The label is the format
        // string with an empty argument, so for the Trip row it must read label plus $1,500.00.
        assertEquals(targetLabel + "$1,500.00", shown.get(shown.indexOf(trip) + 2));
        // The zero-target row shows something other than a target line in that slot.
        assertFalse(shown.get(shown.indexOf(rainy) + 2).startsWith(targetLabel));

        // Pausing here and resuming only after the deletion means the list's refresh at the end is
        // what has to drop the deleted row.
        list.pause();
        Screens.click(rows, trip);
        Activity details = Screens.nextController(list.get()).get();
        assertEquals(SavingsAccountDetailsActivity.class, details.getClass());
        View detailsRoot = details.findViewById(R.id.container_main);
        Screens.waitUntil(() -> Screens.texts(detailsRoot).contains(trip));
        // A new account with no allocation shows 0 percent funded and a 0 percent allocation.
        assertTrue(Screens.texts(detailsRoot).containsAll(List.of(details.getString(R.string.account_percent_funded, 0),
                details.getString(R.string.layout_target_amount), "$1,500.00",
                details.getString(R.string.savings_account_details_allocation_percent, 0))));
        Screens.click(detailsRoot, details.getString(R.string.layout_details));
        // These clicks only record intents, and the activities they name are never built.
        // getNextStartedActivity takes each recorded intent off the queue in turn.
        assertEquals(AllocationsActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        Screens.click(detailsRoot, details.getString(R.string.layout_transaction_history));
        Intent history = shadowOf(details).getNextStartedActivity();
        assertEquals(TransactionHistoryActivity.class.getName(), history.getComponent().getClassName());
        assertEquals(tripGuid, history.getStringExtra(TransactionHistoryActivity.ARG_KEY_ACCOUNT_GUID));

        // Rename: the details show the new name at once.
        String renamed = trip + " Trip";
        ActivityController<Activity> edit = openEdit(details);
        EditText name = edit.get().findViewById(R.id.account_create_edittext_name);
        // The field is filled asynchronously, so the test waits for the stored name before typing
        // over it.
        Screens.waitUntil(() -> name.getText().toString().equals(trip));
        name.setText(renamed);
        ((LoadingButton) edit.get().findViewById(R.id.button)).getButton().performClick();
        Screens.waitUntil(edit.get()::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit.get()).getResultCode());
        // Destroying the finished edit screen removes it from Screens.OPEN, as TestApp's lifecycle
        // callbacks do. This leaves the details screen as the next one.
        edit.pause().stop().destroy();
        assertEquals(renamed, account("account_id", tripGuid).path("account_name").asText());
        // Renaming leaves the target untouched.
        assertEquals(new BigDecimal("1500.00"), account("account_id", tripGuid).path("target_amount").decimalValue());
        Screens.waitUntil(() -> Screens.texts(detailsRoot).contains(renamed));

        // Delete: the edit screen and the details close, and the list no longer has it.
        edit = openEdit(details);
        // The edit screen opens with the new name.
        EditText renamedField = edit.get().findViewById(R.id.account_create_edittext_name);
        // Unlike the rename step, the name is compared once, right after settling, so it must
        // already be filled in by then.
        Screens.settle();
        assertEquals(renamed, renamedField.getText().toString());
        shadowOf(edit.get()).clickMenuItem(R.id.action_delete_savings_account);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitUntil(edit.get()::isFinishing);
        // The edit screen's result code is handed to the details by hand. The details are expected
        // to finish in response.
        shadowOf(details).receiveResult(edit.get().getIntent(), shadowOf(edit.get()).getResultCode(), null);
        assertTrue(details.isFinishing());
        // The stub deletes softly: the record stays in the snapshot with _deleted set, which is
        // why account() can still find it.
        assertTrue(account("account_id", tripGuid).path("_deleted").asBoolean());
        list.resume();
        // The list reloads on resume and no longer shows the renamed account, while the other new
        // account stays.
        Screens.waitUntil(() -> !Screens.texts(rows).contains(renamed));
        assertTrue(Screens.texts(rows).contains(rainy));
    }

    @Test
    public void anEmptyNameShowsItsErrorAndCreatesNothing() throws Exception {
        Screens.signIn();
        int accounts = Screens.backend().snapshot().path("accounts").size();
        Activity create = Robolectric.buildActivity(CreateAccountActivity.class,
                CreateAccountActivity.Companion.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        ((EditText) create.findViewById(R.id.account_create_edittext_target_amount)).setText("5000");
        ((LoadingButton) create.findViewById(R.id.button)).getButton().performClick();

        TextInputLayout name = create.findViewById(R.id.account_create_textinputlayout_name);
        // Only the name field gets an error; the amount 5000 is accepted.
        assertEquals(create.getString(R.string.create_account_error_name_too_short), name.getError().toString());
        assertNull(((TextInputLayout) create.findViewById(R.id.account_create_textinputlayout_target_amount)).getError());
        assertFalse(create.isFinishing());
        assertEquals(accounts, Screens.backend().snapshot().path("accounts").size());
    }

    /** Creates an account through the list's add button; the create screen then opens the allocations. */
    private static void create(ActivityController<Activity> list, String name, String target) throws Exception {
        list.get().findViewById(R.id.fab).performClick();
        // The list is paused while the create screen is in front and resumed at the end, once that
        // screen has been destroyed.
        list.pause();
        ActivityController<Activity> create = Screens.nextController(list.get());
        assertEquals(CreateAccountActivity.class, create.get().getClass());
        ((EditText) create.get().findViewById(R.id.account_create_edittext_name)).setText(name);
        ((EditText) create.get().findViewById(R.id.account_create_edittext_target_amount)).setText(target);
        ((LoadingButton) create.get().findViewById(R.id.button)).getButton().performClick();
        Screens.waitUntil(create.get()::isFinishing);
        // After saving, the create screen starts the allocations screen rather than going back to
        // the list. That intent is only recorded.
        assertEquals(AllocationsActivity.class.getName(), shadowOf(create.get()).getNextStartedActivity().getComponent().getClassName());
        create.pause().stop().destroy();
        list.resume();
    }

    private static ActivityController<Activity> openEdit(Activity details) throws Exception {
        // The edit screen is reached through the details' options menu, not through a button.
        shadowOf(details).clickMenuItem(R.id.action_edit_savings_account);
        ActivityController<Activity> edit = Screens.nextController(details);
        assertEquals(EditSavingsAccountActivity.class, edit.get().getClass());
        return edit;
    }

    /**
     * Returns the first account whose field, read as text, equals value, deleted accounts
     * included. It fails the test when none matches.
     */
    private static JsonNode account(String field, String value) throws Exception {
        for (JsonNode account : Screens.backend().snapshot().path("accounts")) {
            if (account.path(field).asText().equals(value)) return account;
        }
        throw new AssertionError("no account " + value);
    }
}
