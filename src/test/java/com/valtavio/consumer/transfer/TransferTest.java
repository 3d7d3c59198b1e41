/*
 * Drives the transfer screen under Robolectric against the backend that Screens provides, reading
 * balances straight from its snapshot before and after each transfer. Each test signs in, opens
 * the transfer screen from the dashboard, chooses source and target through list dialogs, types an
 * amount, sends it and checks the outcome. The picker helpers keep one order: reset the recorded
 * dialogs, wait for the row's click listener, click the row, then take the newest showing dialog.
 * That way pick and options always read the dialog the row just opened. The member search returns
 * its choice through an activity result that the test hands to the transfer screen itself.
 */
package com.valtavio.consumer.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.textfield.TextInputLayout;
import com.valtavio.consumer.R;
import com.valtavio.consumer.Screens;
import com.valtavio.consumer.features.shared.views.loadingbutton.LoadingButton;
import com.valtavio.consumer.features.transfer.viewmodels.TransferSearchViewModel;
import com.valtavio.consumer.features.transfer.views.TransferActivity;
import com.valtavio.consumer.features.transfer.views.TransferSearchActivity;
import com.valtavio.consumer.features.users.models.User;
import com.valtavio.consumer.features.users.UserRowView;
import com.valtavio.consumer.networking.NetworkResource;
import com.valtavio.consumer.networking.NetworkStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/** Job 15: transfers between own accounts and to another member, from the main toolbar's end icon. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {
    /**
     * Owner ids matched against each account's _owner field in balance; the tests read ALEX's
     * accounts around his own transfers and CASEY's as the receiving member.
     */
    private static final String ALEX = "a1000000-0000-4000-8000-000000000001", CASEY = "a1000000-0000-4000-8000-000000000003";

    @Test
    public void moveMoneyFromSpendingToSavingsAndSeeBothBalancesChange() throws Exception {
        Activity dashboard = Screens.signIn();
        // Balances are read first and the assertions compare changes, so the test holds whatever
        // earlier tests left in the shared backend.
        BigDecimal spending = balance(ALEX, "Spending Account"), savings = balance(ALEX, "Vacation Fund");
        Activity transfer = transferScreen(dashboard);
        // The picker labels the spending account "Account spending" while the backend calls it
        // "Spending Account"; pick matches by substring of the item's text.
        pick(transfer, R.id.transfer_from, "Account spending");
        pick(transfer, R.id.transfer_to, "Vacation Fund");
        // Typing "1250" must move 12.50 (see the amount below), so the field reads the digits as
        // cents.
        send(transfer, "1250");
        AlertDialog done = dialog();
        assertTrue(Screens.texts(done.getWindow().getDecorView()).contains(transfer.getString(R.string.transfer_success)));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the success dialog must close the transfer screen; waiting on isFinishing
        // proves the positive button does that.
        Screens.waitUntil(transfer::isFinishing);

        // For example, spending 100.00 and savings 20.00 must become 87.50 and 32.50.
        BigDecimal amount = new BigDecimal("12.50");
        assertEquals(spending.subtract(amount), balance(ALEX, "Spending Account"));
        assertEquals(savings.add(amount), balance(ALEX, "Vacation Fund"));
        // A fresh transfer screen must show the new balances in the source picker, not the ones
        // loaded before the transfer.
        Activity again = transferScreen(dashboard);
        // balance returns two-decimal values, so the expected strings read like "Account spending
        // $87.50"; options cuts off any text before each name.
        assertEquals(List.of("Account spending $" + spending.subtract(amount), "Vacation Fund $" + savings.add(amount)),
                options(again, R.id.transfer_from, "Account spending", "Vacation Fund"));
    }

    @Test
    public void searchAMemberByNameSendThemMoneyAndSeeThemAmongRecentRecipients() throws Exception {
        Activity dashboard = Screens.signIn();
        BigDecimal theirs = balance(CASEY, "Spending Account");
        Activity transfer = transferScreen(dashboard);
        pick(transfer, R.id.transfer_from, "Account spending");
        // Choosing the other-member option opens the search screen instead of setting a target in
        // place.
        pick(transfer, R.id.transfer_to, transfer.getString(R.string.transfer_to_option_user));
        Activity search = Screens.next(transfer);
        assertEquals(TransferSearchActivity.class, search.getClass());
        // The recent recipients (Jamie, from the seed) and the search fill the same list; the later answer wins.
        LiveData<NetworkResource<List<User>>> recentLoad = new ViewModelProvider((FragmentActivity) search).get(TransferSearchViewModel.class).getRecentUserTransfers();
        // Once the recent load has succeeded, the only later change to the list comes from the
        // search, so the wait below cannot be undone by it.
        Screens.waitUntil(() -> recentLoad.getValue() != null && recentLoad.getValue().status == NetworkStatus.SUCCESS);
        ((EditText) search.findViewById(R.id.edittext)).setText("lee");
        // The test needs the search for "lee" to list exactly one member, Casey Lee.
        Screens.waitUntil(() -> names(search).equals(List.of("Casey Lee")));
        rows(search.getWindow().getDecorView()).get(0).performClick();
        assertTrue(search.isFinishing());
        ShadowActivity shadowSearch = shadowOf(search);
        // The choice is delivered by hand: receiveResult passes the finished search's result code
        // and intent to the transfer screen, matched through the intent that started the search.
        shadowOf(transfer).receiveResult(search.getIntent(), shadowSearch.getResultCode(), shadowSearch.getResultIntent());
        assertTrue(Screens.texts(transfer.findViewById(R.id.transfer_to)).contains("Casey Lee"));
        send(transfer, "500");
        // The dialog text is not checked here; Casey's balance rising by 5.00 (typed as "500") is
        // what proves the transfer.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(theirs.add(new BigDecimal("5.00")), balance(CASEY, "Spending Account"));

        // A second pass opens the search without typing, so Casey can only appear through the
        // recent recipients list, which shows the transfer was recorded.
        Activity next = transferScreen(dashboard);
        pick(next, R.id.transfer_from, "Account spending");
        pick(next, R.id.transfer_to, next.getString(R.string.transfer_to_option_user));
        Activity recent = Screens.next(next);
        Screens.waitUntil(() -> names(recent).contains("Casey Lee"));
    }

    @Test
    public void anAmountTheFormOrTheBackendRefusesMovesNothing() throws Exception {
        Activity dashboard = Screens.signIn();
        BigDecimal savings = balance(ALEX, "Vacation Fund"), other = balance(ALEX, "Emergency Fund");
        Activity transfer = transferScreen(dashboard);
        pick(transfer, R.id.transfer_from, "Vacation Fund");
        pick(transfer, R.id.transfer_to, "Emergency Fund");
        // Clears the dialogs the pickers opened, so the null check below sees only what sending
        // raises.
        ShadowDialog.reset();
        // An empty amount must stop at the form: the field shows its error and neither tap reaches
        // a confirmation dialog.
        send(transfer, "");
        TextInputLayout amount = transfer.findViewById(R.id.transfer_textinputlayout_amount);
        assertEquals(transfer.getString(R.string.transfer_amount_error), amount.getError().toString());
        assertNull(ShadowDialog.getLatestDialog());

        // A well-formed amount clears the form error and is refused by the backend instead; both
        // balances must then equal the values read before.
        send(transfer, "1000000");
        assertNull(amount.getError());
        AlertDialog refused = dialog();
        assertTrue(Screens.texts(refused.getWindow().getDecorView()).contains(transfer.getString(R.string.transfer_error_generic)));
        assertEquals(savings, balance(ALEX, "Vacation Fund"));
        assertEquals(other, balance(ALEX, "Emergency Fund"));
    }

    /**
     * Clicks the dashboard's toolbar end icon and requires the next screen to be a
     * TransferActivity, so a wrong screen fails here rather than in a later lookup.
     */
    private static Activity transferScreen(Activity dashboard) throws Exception {
        dashboard.findViewById(R.id.maintoolbar_icon_end).performClick();
        Activity transfer = Screens.next(dashboard);
        assertEquals(TransferActivity.class, transfer.getClass());
        return transfer;
    }

    /** Types the amount and taps send twice (the first tap asks to confirm). */
    private static void send(Activity transfer, String amount) {
        ((EditText) transfer.findViewById(R.id.transfer_edittext_amount)).setText(amount);
        ((LoadingButton) transfer.findViewById(R.id.button)).getButton().performClick();
        ((LoadingButton) transfer.findViewById(R.id.button)).getButton().performClick();
    }

    /** Opens the picker behind the row and picks the item holding this text. */
    private static void pick(Activity transfer, int row, String item) throws Exception {
        ListView list = picker(transfer, row);
        ListAdapter items = list.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // The first item whose text contains the given text wins, so the text must be specific
            // enough to pick one item.
            if (items.getItem(i).toString().contains(item)) {
                // Clicks through the list with the adapter's own view for that position, passing
                // the position as both position and id.
                list.performItemClick(items.getView(i, null, list), i, i);
                return;
            }
        }
        // Fails with the missing text, so a renamed account or label shows up in the test output.
        throw new AssertionError("no " + item);
    }

    /** The picker's items holding these texts, with what the string resource puts before them cut off. */
    private static List<String> options(Activity transfer, int row, String... names) throws Exception {
        // Results follow the order of names, then adapter order; a name found in several items
        // adds each.
        ListAdapter items = picker(transfer, row).getAdapter();
        List<String> found = new ArrayList<>();
        for (String name : names) {
            for (int i = 0; i < items.getCount(); i++) {
                String text = items.getItem(i).toString();
                // For an item such as "X Vacation Fund $32.50", indexOf cuts at the name and keeps
                // "Vacation Fund $32.50".
                if (text.contains(name)) found.add(text.substring(text.indexOf(name)));
            }
        }
        return found;
    }

    private static ListView picker(Activity transfer, int row) throws Exception {
        // Without this reset, dialog() could return a dialog opened earlier.
        ShadowDialog.reset();
        // Clicking a row before it has a listener would open nothing, so the test waits for one.
        Screens.waitUntil(() -> transfer.findViewById(row).hasOnClickListeners());
        transfer.findViewById(row).performClick();
        return dialog().getListView();
    }

    private static AlertDialog dialog() throws Exception {
        // Waits for a dialog that is both recorded and showing, then casts it, so it must be an
        // androidx AlertDialog.
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static List<String> names(Activity search) {
        List<String> names = new ArrayList<>();
        for (UserRowView row : rows(search.getWindow().getDecorView())) {
            // The first text inside a row is taken as the member's name.
            names.add(Screens.texts(row).get(0));
        }
        return names;
    }

    /**
     * Walks the view tree depth first and collects UserRowViews in child order, without looking
     * inside a row once found.
     */
    private static List<UserRowView> rows(View view) {
        List<UserRowView> rows = new ArrayList<>();
        if (view instanceof UserRowView) {
            rows.add((UserRowView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                rows.addAll(rows(((ViewGroup) view).getChildAt(i)));
            }
        }
        return rows;
    }

    private static BigDecimal balance(String owner, String name) throws Exception {
        for (JsonNode account : Screens.backend().snapshot().path("accounts")) {
            if (account.path("_owner").asText().equals(owner) && account.path("account_name").asText().equals(name)) {
                // setScale(2) makes values like 12.5 compare equal to 12.50 under
                // BigDecimal.equals; it throws ArithmeticException for a balance with more than
                // two decimals.
                return account.path("balance").decimalValue().setScale(2);
            }
        }
        throw new AssertionError("no account " + name);
    }
}
