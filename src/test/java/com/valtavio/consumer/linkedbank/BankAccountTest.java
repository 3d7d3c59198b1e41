/*
 * Drives the wallet's bank account row from sign-in through linking, deposit verification, locking
 * and removal, checking each screen against the state the test backend holds. Each test signs in
 * with Screens, opens the wallet from the dashboard toolbar and moves between screens with
 * Robolectric activity controllers, so the test itself must pause, stop, destroy and restart
 * screens as the system would. The helpers find the bank row among the wallet list's laid-out
 * children, poll until it shows a given text, and read the member's account back from a backend
 * snapshot. The last test holds the bank accounts answer and releases it only after signing out.
 */
package com.valtavio.consumer.linkedbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.valtavio.consumer.R;
import com.valtavio.consumer.Screens;
import com.valtavio.consumer.features.authentication.views.LoginActivity;
import com.valtavio.consumer.features.help.ContactActivity;
import com.valtavio.consumer.features.help.ContactFragment;
import com.valtavio.consumer.features.linkedbank.LinkBankAccountActivity;
import com.valtavio.consumer.features.linkedbank.VerifyBankAccountActivity;
import com.valtavio.consumer.features.shared.views.loadingbutton.LoadingButton;
import com.valtavio.consumer.features.wallet.views.WalletActivity;
import com.valtavio.consumer.features.wallet.views.WalletBankAccountView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

/** Job 12: link, verify and remove a bank account, from the wallet's bank account row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class BankAccountTest {
    /** The seeded member Screens.signIn() signs in (seed.json). */
    private static final String MEMBER = "a1000000-0000-4000-8000-000000000001";

    /**
     * One account's whole life: verification status 1 once linked, 2 once verified, and no account
     * at all once removed.
     */
    @Test
    public void aMemberLinksVerifiesWithWrongThenRightAmountsAndRemovesTheAccount() throws Exception {
        Activity dashboard = Screens.signIn();
        // The wallet must first show the no-account row, so the row click below opens the link
        // form rather than verification.
        ActivityController<Activity> wallet = wallet(dashboard, R.string.wallet_bank_verification_status_none);
        bankRow(wallet.get()).performClick();
        ActivityController<Activity> link = Screens.nextController(wallet);
        assertEquals(LinkBankAccountActivity.class, link.get().getClass());
        ((EditText) link.get().findViewById(R.id.bank_routing_number_edittext)).setText("021000021");
        ((EditText) link.get().findViewById(R.id.bank_account_number_edittext)).setText("123456789");
        ((EditText) link.get().findViewById(R.id.bank_nickname_edittext)).setText("Household");
        ((LoadingButton) link.get().findViewById(R.id.button)).getButton().performClick();
        // The success dialog names the last four digits of the account number typed above, 6789 of
        // 123456789; its positive button finishes the form.
        Screens.press(Screens.dialog(link.get().getString(R.string.link_bank_success_body, "6789")), DialogInterface.BUTTON_POSITIVE);
        assertTrue(link.get().isFinishing());
        // The finished form is destroyed by hand and the wallet brought back, since nothing here
        // drives the lifecycle.
        close(link, wallet);
        // This snapshot is kept and read again below for the deposits the backend chose when the
        // account was linked.
        JsonNode bank = bank();
        assertEquals("Household", bank.get("account_name").asText());
        assertEquals("021000021", bank.get("RN").asText());
        assertEquals(1, bank.get("verification_status").asInt());

        // Status 1 shows as the pending row, and tapping that row now opens verification instead
        // of the link form.
        waitForRow(wallet.get(), R.string.wallet_bank_verification_status_pending);
        bankRow(wallet.get()).performClick();
        ActivityController<Activity> verify = Screens.nextController(wallet);
        assertEquals(VerifyBankAccountActivity.class, verify.get().getClass());
        TextView explanation = verify.get().findViewById(R.id.verify_bank_account_explanation_tv);
        String instructions = verify.get().getString(R.string.verify_bank_instructions, "Household");
        // The instructions fill in once the account loads, so the text is polled rather than read
        // at once.
        Screens.waitUntil(() -> instructions.contentEquals(explanation.getText()));

        // Amounts are typed as cents; the field shows them as dollars.
        String first = bank.get("_deposits").get(0).decimalValue().setScale(2).toPlainString();
        // setScale(2) pads a deposit to two places, so 0.1 becomes "0.10" and is typed as "010".
        String second = bank.get("_deposits").get(1).decimalValue().setScale(2).toPlainString();
        // The first deposit typed twice is a wrong pair, which brings the failure dialog and
        // counts one attempt.
        enter(verify.get(), first, first);
        AlertDialog failed = Screens.dialog(verify.get().getString(R.string.verify_bank_failure));
        assertEquals(1, bank().get("_attempts").asInt());
        // The negative button only closes the failure dialog; the verify screen stays open for
        // another try.
        Screens.press(failed, DialogInterface.BUTTON_NEGATIVE);
        // The right amounts in the reverse of the stored order are still accepted.
        enter(verify.get(), second, first);
        AlertDialog verified = Screens.dialog(verify.get().getString(R.string.verify_bank_success));
        assertEquals(2, bank().get("verification_status").asInt());
        Screens.press(verified, DialogInterface.BUTTON_POSITIVE);
        assertTrue(verify.get().isFinishing());
        // On success the verify screen finishes and starts the wallet.
        assertEquals(WalletActivity.class.getName(), shadowOf(verify.get()).getNextStartedActivity().getComponent().getClassName());
        close(verify, wallet);

        // A verified account shows the plain bank account row, carrying its nickname.
        waitForRow(wallet.get(), R.string.wallet_bank_account);
        assertTrue(Screens.texts(bankRow(wallet.get())).contains("Household"));
        bankRow(wallet.get()).performClick();
        Screens.press(Screens.dialog(wallet.get().getString(R.string.wallet_bank_account_remove_confirm)), DialogInterface.BUTTON_POSITIVE);
        // Removal is checked in the backend first, then in the row that goes back to the
        // no-account text.
        Screens.waitUntil(() -> bank() == null);
        waitForRow(wallet.get(), R.string.wallet_bank_verification_status_none);
    }

    /**
     * Checks the link form's field errors, then locks an added pending account with three wrong
     * pairs.
     */
    @Test
    public void theLinkFormChecksItsFieldsAndTheThirdWrongPairLocksTheAccount() throws Exception {
        Activity dashboard = Screens.signIn();
        ActivityController<Activity> wallet = wallet(dashboard, R.string.wallet_bank_verification_status_none);
        bankRow(wallet.get()).performClick();
        ActivityController<Activity> link = Screens.nextController(wallet);
        ((EditText) link.get().findViewById(R.id.bank_account_number_edittext)).setText("123");
        ((LoadingButton) link.get().findViewById(R.id.button)).getButton().performClick();
        // With no routing number and a three-digit account number, both fields show the generic
        // error.
        assertEquals(link.get().getString(R.string.error), Screens.error(link.get(), R.id.bank_routing_number_text_input_layout));
        assertEquals(link.get().getString(R.string.error), Screens.error(link.get(), R.id.bank_account_number_text_input_layout));
        // The form sends nothing while a field is wrong, so the backend still holds no account.
        assertNull(bank());
        close(link, wallet);

        // A pending account whose deposits the backend knows.
        Screens.backend().edit(db -> {
            // The account is written straight into the backend with two known deposits, 0.11 and
            // 0.22, so this test needs no link step.
            ObjectNode pending = db.withArray("bankAccounts").addObject();
            pending.put("account_id", "f1000000-0000-4000-8000-000000000001").put("account_name", "1234").put("BAN", "****1234")
                    .put("RN", "021000021").put("verification_status", 1).put("is_verifiable", true).put("account_number", "1234")
                    .put("_owner", MEMBER).put("_ban", "000001234").put("_attempts", 0);
            pending.putArray("_deposits").add(new BigDecimal("0.11")).add(new BigDecimal("0.22"));
        });
        // The wallet goes through stop and restart, as close does, so that the wait below can find
        // the added account's pending row.
        wallet.pause().stop().restart().resume();
        waitForRow(wallet.get(), R.string.wallet_bank_verification_status_pending);
        bankRow(wallet.get()).performClick();
        ActivityController<Activity> verify = Screens.nextController(wallet);
        TextView explanation = verify.get().findViewById(R.id.verify_bank_account_explanation_tv);
        // A name of four digits is the account's last four, not a nickname.
        String instructions = verify.get().getString(R.string.verify_bank_instructions_no_nickname, "1234");
        Screens.waitUntil(() -> instructions.contentEquals(explanation.getText()));
        // The loop runs for attempts 1 and 2; 0.33 and 0.44 (typed 033 and 044) match neither
        // deposit, and each ends in the failure dialog.
        for (int attempt = 1; attempt < 3; attempt++) {
            enter(verify.get(), "0.33", "0.44");
            Screens.press(Screens.dialog(verify.get().getString(R.string.verify_bank_failure)), DialogInterface.BUTTON_NEGATIVE);
        }
        // The third wrong pair brings no failure dialog: the screen finishes and starts the
        // contact screen instead.
        enter(verify.get(), "0.33", "0.44");
        Screens.waitUntil(verify.get()::isFinishing);
        Intent contact = shadowOf(verify.get()).getNextStartedActivity();
        assertEquals(ContactActivity.class.getName(), contact.getComponent().getClassName());
        // The contact screen is told which case it serves through the type extra, here the one for
        // too many attempts.
        assertEquals(ContactFragment.Type.TYPE_MAX_VERIFICATION_ATTEMPTS.getId(), contact.getIntExtra(ContactFragment.getARG_KEY_TYPE(), 0));
        // The backend marks the locked account with status 3.
        assertEquals(3, bank().get("verification_status").asInt());
        close(verify, wallet);

        // A locked account can only be removed.
        waitForRow(wallet.get(), R.string.wallet_bank_account);
        bankRow(wallet.get()).performClick();
        Screens.press(Screens.dialog(wallet.get().getString(R.string.wallet_bank_account_remove_confirm)), DialogInterface.BUTTON_POSITIVE);
        Screens.waitUntil(() -> bank() == null);
    }

    /**
     * The digits in the dialog and in the stored name come from what was sent, not from the field
     * as edited afterwards.
     */
    @Test
    public void theSuccessDialogShowsTheSentDigitsWhenTheFieldIsEditedWhileLinking() throws Exception {
        Activity dashboard = Screens.signIn();
        ActivityController<Activity> wallet = wallet(dashboard, R.string.wallet_bank_verification_status_none);
        bankRow(wallet.get()).performClick();
        ActivityController<Activity> link = Screens.nextController(wallet);
        EditText accountNumber = link.get().findViewById(R.id.bank_account_number_edittext);
        ((EditText) link.get().findViewById(R.id.bank_routing_number_edittext)).setText("021000021");
        accountNumber.setText("123456789");
        ((LoadingButton) link.get().findViewById(R.id.button)).getButton().performClick();
        // The account number is changed after the link button was pressed and before the success
        // dialog is answered.
        accountNumber.setText("12");
        Screens.press(Screens.dialog(link.get().getString(R.string.link_bank_success_body, "6789")), DialogInterface.BUTTON_POSITIVE);
        // With no nickname typed, the account is stored under the sent number's last four, 6789.
        assertEquals("6789", bank().get("account_name").asText());
    }

    /**
     * The wallet's bank account request is still unanswered when the member signs out; its late
     * answer must not crash the app.
     */
    @Test
    public void signingOutWhileTheWalletStillLoadsTheBankAccountReachesLogin() throws Exception {
        Activity dashboard = Screens.signIn();
        // Answers on /BankAccounts are held until this latch is counted down.
        CountDownLatch slowBank = Screens.backend().hold("/BankAccounts");
        dashboard.findViewById(R.id.toolbar_main).performClick();
        ActivityController<Activity> wallet = Screens.nextController(dashboard);
        // The wallet is destroyed while its request is still held.
        wallet.pause().stop().destroy();
        // The toolbar's start icon opens the More screen, which holds the logout button.
        dashboard.findViewById(R.id.maintoolbar_icon_start).performClick();
        Activity more = Screens.next(dashboard);
        more.findViewById(R.id.logoutButton).performClick();
        // The logout confirmation is the latest dialog shown; its positive button signs out.
        Screens.press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);

        // Nothing reaches the thread's handler, where it would end the app.
        assertEquals(new ArrayList<Throwable>(), Screens.crashesDuring(() -> {
            // The held answer is released only now, after sign-out, and settle lets whatever it
            // sets off run to its end.
            slowBank.countDown();
            Screens.settle();
        }));
        // Sign-out ends on the login screen.
        assertTrue(Screens.next(more) instanceof LoginActivity);
    }

    /**
     * The fields take cents, so the dot is removed: "0.33" is typed as "033". String.replace with
     * a string argument matches literally, not as a pattern.
     */
    private static void enter(Activity verify, String amount1, String amount2) {
        ((EditText) verify.findViewById(R.id.amount1_edittext)).setText(amount1.replace(".", ""));
        ((EditText) verify.findViewById(R.id.amount2_edittext)).setText(amount2.replace(".", ""));
        ((LoadingButton) verify.findViewById(R.id.button)).getButton().performClick();
    }

    /** Opens the wallet from the dashboard's toolbar and waits for its bank account row to show this text. */
    private static ActivityController<Activity> wallet(Activity dashboard, int bankRowText) throws Exception {
        // The dashboard's toolbar is the way into the wallet.
        dashboard.findViewById(R.id.toolbar_main).performClick();
        ActivityController<Activity> wallet = Screens.nextController(dashboard);
        assertEquals(WalletActivity.class, wallet.get().getClass());
        waitForRow(wallet.get(), bankRowText);
        return wallet;
    }

    /**
     * The row may not be laid out yet, so a null row counts as not yet; the text must be one whole
     * element of the row's texts.
     */
    private static void waitForRow(Activity wallet, int text) throws Exception {
        Screens.waitUntil(() -> bankRow(wallet) != null && Screens.texts(bankRow(wallet)).contains(wallet.getString(text)));
    }

    /**
     * Only the list's laid-out children are searched, and the first bank account view among them
     * is returned; null if none is attached.
     */
    private static WalletBankAccountView bankRow(Activity wallet) {
        RecyclerView rows = wallet.findViewById(R.id.recyclerview);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i) instanceof WalletBankAccountView) return (WalletBankAccountView) rows.getChildAt(i);
        }
        return null;
    }

    /** The screen is gone (finished, or cleared off the wallet) and the member is back on the wallet. */
    private static void close(ActivityController<Activity> screen, ActivityController<Activity> wallet) {
        // Each screen this test finishes is destroyed here and the wallet restarted and resumed.
        screen.pause().stop().destroy();
        wallet.restart().resume();
    }

    /** The signed-in member's bank account as the backend holds it, or null. */
    private static JsonNode bank() {
        // Returns the first account in the snapshot that MEMBER owns.
        try {
            for (JsonNode bank : Screens.backend().snapshot().get("bankAccounts")) {
                if (bank.get("_owner").asText().equals(MEMBER)) return bank;
            }
            return null;
        } catch (Exception e) {
            // Failures are rethrown unchecked so that bank() can be called inside waitUntil
            // lambdas and assertions.
            throw new AssertionError(e);
        }
    }
}
