/*
 * Checks the transaction history screen against a backend snapshot. The first test goes through
 * the wallet and builds the expected rows from the member's spending account transactions of the
 * last 30 days. It then checks the rows' order and descriptions and opens a transaction split over
 * accounts to compare its allocations. The second test writes an empty account straight into the
 * backend, starts its history directly, checks the empty state and marks the account deleted. The
 * helpers find the member by Screens' email and tell accounts apart by account_type_id, treating 4
 * as the spending account.
 */
package com.valtavio.consumer.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.valtavio.consumer.R;
import com.valtavio.consumer.Screens;
import com.valtavio.consumer.features.wallet.TransactionDetailsActivity;
import com.valtavio.consumer.features.wallet.views.TransactionHistoryActivity;
import com.valtavio.consumer.features.wallet.views.TransactionView;
import com.valtavio.consumer.utilities.UiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class TransactionHistoryTest {

    @Test
    public void theWalletListsTheSpendingAccountsTransactionsNewestFirstAndARowOpensItsAllocations() throws Exception {
        Activity dashboard = Screens.signIn();
        // The dashboard toolbar opens the wallet.
        dashboard.findViewById(R.id.toolbar_main).performClick();
        Activity wallet = Screens.next(dashboard);
        // The row opens the spending account's history once the wallet has that account (its balance shows).
        TextView balance = wallet.findViewById(R.id.maintoolbar_spending_account_balance);
        Screens.waitUntil(() -> balance.length() > 0);
        Screens.click(wallet.findViewById(R.id.container_main), wallet.getString(R.string.layout_view_transaction_history));
        Activity history = Screens.next(wallet);
        assertEquals(TransactionHistoryActivity.class, history.getClass());

        JsonNode db = Screens.backend().snapshot();
        String spending = spendingAccountOf(db, memberGuid(db));
        List<String> expected = new ArrayList<>();
        JsonNode split = null;
        // Keeps every transaction of the spending account whose day is not before 30 days ago, so
        // one exactly 30 days old still counts.
        for (JsonNode tx : db.path("transactions")) {
            LocalDate day = LocalDateTime.parse(tx.path("_at").asText()).toLocalDate();
            if (tx.path("_account").asText().equals(spending) && !day.isBefore(LocalDate.now().minusDays(30))) {
                expected.add(tx.path("DES").asText());
                // The first kept transaction with a non-empty ATA array becomes the split to open
                // later.
                if (split == null && tx.path("ATA").size() > 0) split = tx;
            }
        }
        // More than two rows are needed for the newest-first check to say anything about order.
        assertTrue(expected.size() > 2);
        View root = history.getWindow().getDecorView();
        // Row counts must match before the texts are read; reading earlier could see a half-filled
        // list.
        Screens.waitUntil(() -> rows(root).size() == expected.size());

        List<String> dates = new ArrayList<>(), descriptions = new ArrayList<>();
        for (TransactionView row : rows(root)) {
            dates.add(Screens.texts(row).get(0));
            descriptions.add(Screens.texts(row).get(1));
        }
        // Sorting the shown date strings in reverse and comparing them with the shown order checks
        // newest first.
        List<String> newestFirst = new ArrayList<>(dates);
        newestFirst.sort(Comparator.reverseOrder());
        assertEquals(newestFirst, dates);
        // Descriptions are compared as sorted lists, so order doesn't matter here but duplicates
        // must match in number.
        Collections.sort(expected);
        Collections.sort(descriptions);
        assertEquals(expected, descriptions);

        // A transaction split over accounts: its row opens its allocations.
        String day = LocalDateTime.parse(split.path("_at").asText()).format(DateTimeFormatter.ofPattern("MM/dd/yyyy"));
        // The details screen must show exactly these texts in this order: each allocation's AN
        // followed by its AA formatted as dollars.
        List<String> allocations = new ArrayList<>();
        for (JsonNode allocation : split.path("ATA")) {
            allocations.add(allocation.path("AN").asText());
            allocations.add(UiUtils.formatDollarAmount(allocation.path("AA").decimalValue()));
        }
        for (TransactionView row : rows(root)) {
            // Clicks every row whose date and description match; the next screen must then be the
            // details screen.
            if (Screens.texts(row).subList(0, 2).equals(List.of(day, split.path("DES").asText()))) row.performClick();
        }
        Activity details = Screens.next(history);
        assertEquals(TransactionDetailsActivity.class, details.getClass());
        assertEquals(allocations, Screens.texts(details.findViewById(R.id.container_main)));
    }

    @Test
    public void anAccountWithNoTransactionsShowsTheEmptyState() throws Exception {
        Activity dashboard = Screens.signIn();
        // A random id keeps the account's id and name apart from the seed and from earlier runs.
        String guid = UUID.randomUUID().toString();
        // A new savings account like the member's others, with nothing in it yet.
        Screens.backend().edit(db -> {
            ObjectNode account = db.withArray("accounts").addObject();
            // Copies every field of an existing non-spending account, then overrides id, name and
            // balance, so the new account has the same owner and type.
            account.setAll((ObjectNode) firstSavingsAccountOf(db, memberGuid(db)));
            account.put("account_id", guid);
            account.put("account_name", "Rainy Day " + guid.substring(0, 8));
            account.put("balance", new BigDecimal("0.00"));
        });

        // Built straight from TransactionHistoryActivity.newIntent with the new id, bypassing the
        // wallet.
        Activity history = Robolectric.buildActivity(TransactionHistoryActivity.class,
                TransactionHistoryActivity.newIntent(dashboard, guid)).setup().get();

        String empty = history.getString(R.string.wallet_transactions_empty);
        View root = history.getWindow().getDecorView();
        Screens.waitUntil(() -> Screens.texts(root).contains(empty));
        // The empty state counts as one row here: with no transactions for the new account, rows
        // must find exactly one TransactionView.
        assertEquals(1, rows(root).size());
        // Closed again, so the member's other screens in later tests don't list it.
        Screens.backend().edit(db -> {
            for (JsonNode account : db.path("accounts")) {
                // The account is flagged _deleted rather than removed; firstSavingsAccountOf skips
                // flagged accounts, so later copies never start from it.
                if (account.path("account_id").asText().equals(guid)) ((ObjectNode) account).put("_deleted", true);
            }
        });
    }

    /**
     * Collects TransactionViews depth first in child order, without descending into a found row.
     */
    private static List<TransactionView> rows(View view) {
        List<TransactionView> rows = new ArrayList<>();
        if (view instanceof TransactionView) {
            rows.add((TransactionView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                rows.addAll(rows(((ViewGroup) view).getChildAt(i)));
            }
        }
        return rows;
    }

    private static String memberGuid(JsonNode db) {
        for (JsonNode member : db.path("members")) {
            // Matches the member's E field to Screens.MEMBER_EMAIL and returns the UG field as the
            // member id.
            if (member.path("E").asText().equals(Screens.MEMBER_EMAIL)) return member.path("UG").asText();
        }
        throw new AssertionError("no member " + Screens.MEMBER_EMAIL);
    }

    private static JsonNode firstSavingsAccountOf(JsonNode db, String member) {
        for (JsonNode account : db.path("accounts")) {
            // Takes the member's first undeleted account whose type id isn't 4.
            if (account.path("_owner").asText().equals(member) && account.path("account_type_id").asInt() != 4
                    && !account.path("_deleted").asBoolean()) {
                return account;
            }
        }
        throw new AssertionError("no savings account");
    }

    private static String spendingAccountOf(JsonNode db, String member) {
        for (JsonNode account : db.path("accounts")) {
            // Unlike the savings lookup, this one doesn't skip accounts flagged _deleted.
            if (account.path("_owner").asText().equals(member) && account.path("account_type_id").asInt() == 4) {
                return account.path("account_id").asText();
            }
        }
        throw new AssertionError("no spending account");
    }
}
