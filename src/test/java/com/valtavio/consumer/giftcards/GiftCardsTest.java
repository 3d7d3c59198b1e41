/*
 * Exercises buying, viewing and deleting gift cards against the stub backend through Robolectric
 * screens. Tests reach a merchant group's screen either through the wallet or by building
 * MerchantGroupDetailsActivity directly, then open its buy view with openBuy once limits and
 * payment methods have loaded. Results are checked in fresh backend snapshots (orders,
 * transactions, account balances, gift card records) and on screen. Purchase polling runs on a
 * TestScheduler installed through RxJavaPlugins, which restoreTimers removes after every test. The
 * failure cases empty the backend's sessions partway through so the next request is refused, then
 * check that the loading spinner stops.
 */
package com.valtavio.consumer.giftcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.material.textfield.TextInputLayout;
import com.valtavio.consumer.R;
import com.valtavio.consumer.Screens;
import com.valtavio.consumer.features.giftcards.models.GiftCardsRepository;
import com.valtavio.consumer.features.giftcards.views.BuyGiftCardView;
import com.valtavio.consumer.features.giftcards.views.GiftCardDetailsActivity;
import com.valtavio.consumer.features.giftcards.views.GiftCardsAdapter;
import com.valtavio.consumer.features.giftcards.views.GroupedGiftCardView;
import com.valtavio.consumer.features.giftcards.views.MerchantGiftCardsView;
import com.valtavio.consumer.features.merchants.views.MerchantGroupDetailsActivity;
import com.valtavio.consumer.features.shared.views.loadingbutton.LoadingButton;
import com.valtavio.consumer.utilities.UiUtils;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/** Job 16: gift cards, from the wallet's gift card groups and a merchant group's screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class GiftCardsTest {
    /** The seeded member Screens.signIn() signs in, and merchant groups selling gift cards (seed.json). */
    private static final String MEMBER = "a1000000-0000-4000-8000-000000000001";
    /**
     * Guid of the Green Leaf merchant group, used by the tests that seed, load or pay for its
     * cards.
     */
    private static final String GREEN_LEAF = "c1000000-0000-4000-8000-000000000002";
    /**
     * Guid of the merchant group whose cards sell from $50 to $1,000, used for the amount limit
     * test.
     */
    private static final String PIXEL = "c1000000-0000-4000-8000-000000000003";

    /**
     * Clears the computation scheduler handler after each test, so a TestScheduler installed by
     * the purchase test cannot freeze timers in later tests; null restores RxJava's default
     * scheduler.
     */
    @After
    public void restoreTimers() {
        RxJavaPlugins.setComputationSchedulerHandler(null);
    }

    /**
     * Buys a $40 card from the first gift card group in the wallet and checks the charge, the
     * rebate, the new card's balance in the backend and the balance shown once the details screen
     * is swiped to that card.
     */
    @Test
    public void aCardBoughtWithTheSpendingAccountIsChargedAndOpensWithItsBalance() throws Exception {
        Activity dashboard = Screens.signIn();
        dashboard.findViewById(R.id.toolbar_main).performClick();
        Activity wallet = Screens.next(dashboard);
        // A one-element array lets the waitUntil lambda store the found view, since a lambda
        // cannot assign a local variable.
        View[] group = new View[1];
        Screens.waitUntil(() -> (group[0] = Screens.find(wallet.getWindow().getDecorView(), GroupedGiftCardView.class)) != null);
        group[0].performClick();
        Activity merchantGroup = Screens.next(wallet);
        assertEquals(MerchantGroupDetailsActivity.class, merchantGroup.getClass());
        BuyGiftCardView buy = openBuy(merchantGroup);

        // The balance and the order and transaction counts are recorded before buying, so only
        // entries added by this purchase are checked later.
        BigDecimal balance = spendingBalance();
        JsonNode before = Screens.backend().snapshot();
        int orders = before.path("orders").size(), transactions = before.path("transactions").size();
        ((EditText) buy.findViewById(R.id.text_input_edittext)).setText("4000");
        LoadingButton button = buy.findViewById(R.id.button);
        button.getButton().performClick();
        // The first tap only confirms; the unchanged order count shows nothing was ordered yet.
        assertEquals(orders, Screens.backend().snapshot().path("orders").size());
        // The second tap orders; the status is pending on the first poll, done on the next, 5 s on.
        TestScheduler timers = new TestScheduler();
        // Installed after the first tap and before the second, so the computation timers behind
        // the status polling run on virtual time that the wait below moves forward.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> timers);
        button.getButton().performClick();
        // Each check advances virtual time by 5 s and looks for a started activity, which the flow
        // starts once the purchase is done.
        Screens.waitUntil(() -> {
            timers.advanceTimeBy(5, TimeUnit.SECONDS);
            return shadowOf(merchantGroup).peekNextStartedActivity() != null;
        });
        GiftCardDetailsActivity details = (GiftCardDetailsActivity) Screens.next(merchantGroup);

        // The spending account pays the $40 and takes its share of the card's rebate.
        JsonNode after = Screens.backend().snapshot();
        BigDecimal paid = BigDecimal.ZERO, rebate = BigDecimal.ZERO;
        // Only transactions appended since the purchase began are read, and only those on the
        // spending account; DA is summed as paid and CA as rebate, so a single row of DA 40 and CA
        // 2 would give paid 40 and rebate 2, and an expected balance of the old balance minus 38.
        for (int i = transactions; i < after.path("transactions").size(); i++) {
            JsonNode tx = after.path("transactions").get(i);
            if (tx.path("_account").asText().equals(spending().path("account_id").asText())) {
                paid = paid.add(tx.path("DA").decimalValue());
                rebate = rebate.add(tx.path("CA").decimalValue());
            }
        }
        // compareTo ignores scale, so paid may be 40 or 40.00.
        assertEquals(0, new BigDecimal("40").compareTo(paid));
        // Here assertEquals uses BigDecimal.equals, so the computed balance must match the
        // backend's balance in scale as well as value.
        assertEquals(balance.subtract(paid).add(rebate), spendingBalance());

        // The group's cards now hold the new one; once their payment info is in, the member swipes to it.
        String bought = after.path("orders").get(orders).path("gcguid").asText();
        assertEquals(new BigDecimal("40.00"), giftCard(bought).path("B").decimalValue());
        GiftCardsAdapter cards = details.giftCardsAdapter;
        // The details list must hold both cards with payment info loaded before the check goes on.
        Screens.waitUntil(() -> cards.getItemCount() == 2 && cards.getItem(0).paymentInfo != null && cards.getItem(1).paymentInfo != null);
        // The bought card may be first or second in the adapter; its index decides whether any
        // swipe is needed.
        int position = bought.equals(cards.getItem(0).getGuid()) ? 0 : 1;
        assertEquals(bought, cards.getItem(position).getGuid());
        // The expected text is built from the same string resource and formatters the screen uses,
        // with the card's own balance date.
        String shown = details.getString(R.string.gift_card_details_balance, UiUtils.formatDollarAmount(new BigDecimal("40.00")),
                UiUtils.formatDateTimeForDate(cards.getItem(position).getBalanceDate(), false));
        // A later answer (its payment info, its balance) puts the screen back on the first card: swipe again then.
        Screens.waitUntil(() -> {
            // A swipe is sent only while the list is idle and still shows a card before the bought
            // one, so a swipe already in motion is not doubled.
            LinearLayoutManager shownCards = (LinearLayoutManager) details.recyclerView.getLayoutManager();
            if (details.recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && shownCards.findFirstVisibleItemPosition() < position) {
                swipeToNextCard(details.recyclerView);
            }
            // Idling the main looper by 100 ms lets a swipe's scroll settle before the balance
            // text is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return details.balanceTextView.getText().toString().equals(shown);
        });
    }

    /** A member's swipe to the next card: a drag the list's width to the left, held still before it lets go. */
    private static void swipeToNextCard(RecyclerView list) {
        // The down sits one pixel inside the right edge, and the first move goes one pixel past
        // the touch slop so the list treats it as a drag; for a width of 1080 and a slop of 8,
        // start is 1079, dragging 1070 and end -9.
        int slop = ViewConfiguration.get(list.getContext()).getScaledTouchSlop(), y = list.getHeight() / 2;
        int start = list.getWidth() - 1, dragging = start - slop - 1, end = dragging - (list.getWidth() - 1);
        long down = SystemClock.uptimeMillis();
        // Each row holds an action, an x position and a time offset in ms from the down; the hold
        // from 20 to 300 ms and the lift at 600 ms keep the release still at the end point.
        int[][] events = {{MotionEvent.ACTION_DOWN, start, 0}, {MotionEvent.ACTION_MOVE, dragging, 10}, {MotionEvent.ACTION_MOVE, end, 20},
                {MotionEvent.ACTION_MOVE, end, 300}, {MotionEvent.ACTION_UP, end, 600}};
        for (int[] event : events) {
            // Every event shares the same down time and y at mid-height, and each is recycled
            // after dispatch.
            MotionEvent motion = MotionEvent.obtain(down, down + event[2], event[0], event[1], y, 0);
            list.dispatchTouchEvent(motion);
            motion.recycle();
        }
    }

    /**
     * Amounts are in cents: "4999" is $49.99, just under the $50 minimum, and "100001" is
     * $1,000.01, just over the $1,000 maximum; each must set its own error and leave no purchase
     * response in the repository.
     */
    @Test
    public void anAmountBelowTheMinimumOrAboveTheMaximumShowsTheErrorAndOrdersNothing() throws Exception {
        Activity merchantGroup = openMerchantGroup(PIXEL);
        BuyGiftCardView buy = openBuy(merchantGroup);
        EditText amount = buy.findViewById(R.id.text_input_edittext);
        LoadingButton button = buy.findViewById(R.id.button);
        TextInputLayout layout = buy.findViewById(R.id.text_input_layout);

        // Pixel Electronics sells cards from $50 to $1,000, more than the spending account holds.
        // Each amount is tapped twice, as a valid one is confirmed and ordered.
        amount.setText("4999");
        button.getButton().performClick();
        button.getButton().performClick();
        assertEquals(merchantGroup.getString(R.string.gift_card_buy_amount_error), String.valueOf(layout.getError()));
        amount.setText("100001");
        button.getButton().performClick();
        button.getButton().performClick();
        assertEquals(merchantGroup.getString(R.string.gift_card_buy_amount_error_too_high), String.valueOf(layout.getError()));
        assertNull(GiftCardsRepository.INSTANCE.getGiftCardPurchaseResponse().getValue());
    }

    /**
     * Seeds an active gift card with a random guid for the member in the Green Leaf group, deletes
     * it from its details screen and checks that the backend, the details screen and the group's
     * list all show the removal.
     */
    @Test
    public void aDeletedCardLeavesTheMerchantGroupsCards() throws Exception {
        String guid = UUID.randomUUID().toString();
        Screens.backend().edit(db -> {
            ObjectNode card = db.withArray("giftCards").addObject();
            card.put("GCGID", guid).put("B", new BigDecimal("31.50")).put("PA", 50).put("BD", "2025-01-02T10:00:00").put("GCS", "Active").put("GCSID", 1)
                    .put("CD", "2025-01-02T10:00:00").put("GN", "Green Leaf Grocers").put("MGGUID", GREEN_LEAF).put("BIS", true).put("_owner", MEMBER);
        });
        Activity merchantGroup = openMerchantGroup(GREEN_LEAF);
        View root = merchantGroup.getWindow().getDecorView();
        String balance = merchantGroup.getString(R.string.gift_card_balance, UiUtils.formatDollarAmount(new BigDecimal("31.50")));
        // The card is found by its formatted balance, $31.50, on the group's screen and opened
        // with a tap.
        Screens.waitUntil(() -> Screens.texts(root).contains(balance));
        Screens.click(root, balance);
        Activity details = Screens.next(merchantGroup);

        shadowOf(details).clickMenuItem(R.id.action_delete_gift_card);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion is confirmed in the backend when the stored card's GCSID reads 11; the details
        // screen must then finish and the group's list drop the balance text.
        Screens.waitUntil(() -> giftCard(guid).path("GCSID").asInt() == 11);
        Screens.waitUntil(details::isFinishing);
        Screens.waitUntil(() -> !Screens.texts(root).contains(balance));
    }

    /**
     * Sessions are removed only after the gift cards view has shown, so the loading of payment
     * methods from the buy button is refused; the spinner must end invisible and a generic error
     * toast must appear.
     */
    @Test
    public void paymentMethodsThatFailToLoadStopTheirSpinnerAndSaySo() throws Exception {
        Activity merchantGroup = openMerchantGroup(GREEN_LEAF);
        View root = merchantGroup.getWindow().getDecorView();
        Screens.waitUntil(() -> Screens.find(root, MerchantGiftCardsView.class) != null);
        // A password reset on another device ends this session, so the next request is refused.
        Screens.backend().edit(db -> ((ObjectNode) db.get("sessions")).removeAll());
        Screens.find(root, MerchantGiftCardsView.class).findViewById(R.id.button).performClick();
        Screens.settle();
        BuyGiftCardView buy = Screens.find(root, BuyGiftCardView.class);
        assertEquals(View.INVISIBLE, buy.findViewById(R.id.payment_method_loading).getVisibility());
        assertEquals(merchantGroup.getString(R.string.shared_error_generic_full), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anExpiredCardWhoseRemovalFailsStopsTheSpinner() throws Exception {
        // The first linked card's expiry year is set to 2020 before anything loads, so the payment
        // method list shows that card as expired.
        Screens.backend().edit(db -> ((ObjectNode) db.path("linkedCards").get(0)).put("EXY", "2020"));
        BuyGiftCardView buy = openBuy(openMerchantGroup(GREEN_LEAF));
        buy.findViewById(R.id.gift_card_buy_payment_method).performClick();
        // The payment method dialog's list is awaited until it has two rows, and the second row is
        // tapped, which opens a further dialog.
        RecyclerView sources = Screens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class);
        Screens.waitUntil(() -> sources.getChildCount() == 2);
        sources.getChildAt(1).performClick();
        AlertDialog replace = (AlertDialog) ShadowDialog.getLatestDialog();
        // The session ends at the backend before the member confirms, so the removal is refused.
        Screens.backend().edit(db -> ((ObjectNode) db.get("sessions")).removeAll());
        // With the session gone, the request made after the dialog's negative button is refused;
        // once settled, the buy view's spinner must be invisible.
        replace.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.settle();
        assertEquals(View.INVISIBLE, buy.findViewById(R.id.payment_method_loading).getVisibility());
    }

    /** Signs the seeded member in and opens a merchant group's screen, as its gift card group in the wallet does. */
    private static Activity openMerchantGroup(String guid) throws Exception {
        // The activity returned by Screens.signIn() serves as the context for the intent, and the
        // screen is built and set up directly instead of being reached through the wallet.
        return Robolectric.buildActivity(MerchantGroupDetailsActivity.class, MerchantGroupDetailsActivity.newIntent(Screens.signIn(), guid)).setup().get();
    }

    /** Shows the merchant group's buy view, once its limits and the payment methods have arrived. */
    private static BuyGiftCardView openBuy(Activity merchantGroup) throws Exception {
        View root = merchantGroup.getWindow().getDecorView();
        Screens.waitUntil(() -> Screens.find(root, MerchantGiftCardsView.class) != null);
        Screens.find(root, MerchantGiftCardsView.class).findViewById(R.id.button).performClick();
        BuyGiftCardView[] buy = new BuyGiftCardView[1];
        String title = merchantGroup.getString(R.string.gift_card_buy_title);
        // The expected spending line holds the account's current backend balance, so the wait also
        // covers the payment methods having loaded with that balance.
        String spending = merchantGroup.getString(R.string.gift_card_buy_payment_method_spending_account, UiUtils.formatDollarAmount(spendingBalance()));
        Screens.waitUntil(() -> (buy[0] = Screens.find(root, BuyGiftCardView.class)) != null
                && Screens.texts(buy[0]).contains(title) && Screens.texts(buy[0]).contains(spending));
        return buy[0];
    }

    /**
     * Reads a fresh snapshot on each call and returns the member's first account whose
     * account_type_id is 4; spendingBalance relies on this to see balances after a purchase.
     */
    private static JsonNode spending() throws Exception {
        for (JsonNode account : Screens.backend().snapshot().path("accounts")) {
            if (account.path("_owner").asText().equals(MEMBER) && account.path("account_type_id").asInt() == 4) return account;
        }
        throw new AssertionError("no spending account");
    }

    private static BigDecimal spendingBalance() throws Exception {
        return spending().path("balance").decimalValue();
    }

    /**
     * Called inside a waitUntil condition, this wraps any exception from reading the snapshot in
     * an AssertionError instead of declaring it, and fails if no card has the guid.
     */
    private static JsonNode giftCard(String guid) {
        try {
            for (JsonNode card : Screens.backend().snapshot().path("giftCards")) {
                if (card.path("GCGID").asText().equals(guid)) return card;
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no gift card " + guid);
    }
}
