/*
 * Tests the wallet that the dashboard toolbar opens. The expected toolbar balance and lifetime
 * rebate total are computed from a backend snapshot and formatted with UiUtils, so the assertions
 * compare whole display strings. Two tests check that the debit card offer shows for the default
 * member and stays hidden for a member who holds the card. A third removes the session at the
 * backend and requires the wallet to lead to the login screen with a toast and no uncaught errors.
 */
package com.valtavio.consumer.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.valtavio.consumer.App;
import com.valtavio.consumer.R;
import com.valtavio.consumer.Screens;
import com.valtavio.consumer.features.accounts.models.AccountsRepository;
import com.valtavio.consumer.features.authentication.views.LoginActivity;
import com.valtavio.consumer.features.wallet.views.WalletActivity;
import com.valtavio.consumer.utilities.UiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @Test
    public void theToolbarOpensTheWalletWithTheSpendingBalanceAndTheRebateTotals() throws Exception {
        Activity dashboard = Screens.signIn();
        dashboard.findViewById(R.id.toolbar_main).performClick();
        Activity wallet = Screens.next(dashboard);
        assertEquals(WalletActivity.class, wallet.getClass());

        JsonNode db = Screens.backend().snapshot();
        // The lookups stay empty or null if the email or a type-4 account is missing; when several
        // type-4 accounts match, the last one wins.
        String member = "", spendingGuid = "";
        BigDecimal balance = null, rebates = BigDecimal.ZERO;
        for (JsonNode m : db.path("members")) {
            if (m.path("E").asText().equals(Screens.MEMBER_EMAIL)) member = m.path("UG").asText();
        }
        for (JsonNode account : db.path("accounts")) {
            if (account.path("_owner").asText().equals(member) && account.path("account_type_id").asInt() == 4) {
                spendingGuid = account.path("account_id").asText();
                balance = account.path("balance").decimalValue();
            }
        }
        // Sums CA over every rebate transaction on any account the member owns; rebates of 1.25
        // and 3.75 give a lifetime total of 5.00.
        for (JsonNode tx : db.path("transactions")) {
            if (tx.path("_rebate").asBoolean() && ownedBy(db, tx.path("_account").asText(), member)) {
                rebates = rebates.add(tx.path("CA").decimalValue());
            }
        }
        String shownBalance = UiUtils.formatDollarAmount(balance);
        TextView toolbarBalance = wallet.findViewById(R.id.maintoolbar_spending_account_balance);
        // The balance arrives after the screen opens, so the test waits for the exact formatted
        // text.
        Screens.waitUntil(() -> toolbarBalance.getText().toString().equals(shownBalance));

        String lifetime = UiUtils.formatDollarAmount(rebates);
        Screens.waitUntil(() -> Screens.texts(wallet.findViewById(R.id.rebate_totals_lifetime)).contains(lifetime));
        // The lifetime view must hold exactly two texts, the label first and the amount second.
        assertEquals(Arrays.asList("Lifetime", lifetime), Screens.texts(wallet.findViewById(R.id.rebate_totals_lifetime)));
        String orderCard = wallet.getString(R.string.layout_wallet_order_debit_card);
        // The default member must be offered the debit card.
        Screens.waitUntil(() -> Screens.texts(wallet.findViewById(R.id.container_main)).contains(orderCard));
    }

    @Test
    public void aMemberWhoHasTheDebitCardIsNotOfferedToOrderIt() throws Exception {
        // Jamie's account is the one holding the card.
        Activity dashboard = Screens.signIn("jamie.rivera@example.com");
        dashboard.findViewById(R.id.toolbar_main).performClick();
        Activity wallet = Screens.next(dashboard);

        // The button stays hidden until the card attribute (18) arrives, so wait for it first.
        Screens.waitUntil(() -> AccountsRepository.INSTANCE.getSpendingAccountAttributes(18).getValue().containsKey(18));
        assertFalse(Screens.texts(wallet.findViewById(R.id.container_main)).contains(wallet.getString(R.string.layout_wallet_order_debit_card)));
    }

    @Test
    public void aSessionThatExpiredAtTheBackendLeadsFromTheWalletToTheLoginWithNothingUndelivered() throws Exception {
        Activity dashboard = Screens.signIn();
        String token = App.sharedPreferences.getAccessToken();
        // The app still holds its token, but the backend no longer knows it, so the wallet's next
        // request is refused as expired.
        Screens.backend().edit(db -> ((ObjectNode) db.get("sessions")).remove(token));

        // Nothing reaches the thread's handler, where it would end the app.
        assertEquals(new ArrayList<Throwable>(), Screens.crashesDuring(() -> {
            dashboard.findViewById(R.id.toolbar_main).performClick();
            Activity wallet = Screens.next(dashboard);
            // The wallet itself must start the login screen and show the session-expired toast.
            assertEquals(LoginActivity.class, Screens.next(wallet).getClass());
            assertEquals(wallet.getString(R.string.error_session_expired), ShadowToast.getTextOfLatestToast());
            // Both of the wallet's gift card loads have failed by now.
            Screens.settle();
        }));
    }

    /**
     * Finds the account by id and checks its owner; an unknown id counts as not owned.
     */
    private static boolean ownedBy(JsonNode db, String accountGuid, String member) {
        for (JsonNode account : db.path("accounts")) {
            if (account.path("account_id").asText().equals(accountGuid)) return account.path("_owner").asText().equals(member);
        }
        return false;
    }
}
