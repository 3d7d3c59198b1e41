/*
 * Drives the linked cards list from the More screen: linking a typed card and a scanned one,
 * unlinking one, and the link form's refusals. Card details are filled through a shared helper
 * that also waits for the zip code check's answer, and each link is confirmed through its success
 * dialog before the list is brought back by hand. The backend snapshot is read for what was
 * stored, and the security code is taken from the request map of the link screen's view model and
 * decrypted with a key pair the test makes. Card.io's scan screen is never run; its result is
 * handed to the instructions screen as an activity result.
 */
package com.valtavio.consumer.linkedcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.valtavio.consumer.R;
import com.valtavio.consumer.Screens;
import com.valtavio.consumer.features.linkedcards.models.CardToLink;
import com.valtavio.consumer.features.linkedcards.viewmodels.LinkCardViewModel;
import com.valtavio.consumer.features.linkedcards.views.LinkCardActivity;
import com.valtavio.consumer.features.linkedcards.views.LinkedCardsActivity;
import com.valtavio.consumer.features.shared.FeatureInstructionsActivity;
import com.valtavio.consumer.features.shared.views.loadingbutton.LoadingButton;
import com.valtavio.consumer.features.shared.views.textinputs.ZipCodeTextInput;
import com.valtavio.consumer.more.MoreTest;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import javax.crypto.Cipher;

/** Job 11: linked cards, from the More screen's row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class LinkedCardsTest {
    /** The seeded member Screens.signIn() signs in (seed.json). */
    private static final String MEMBER = "a1000000-0000-4000-8000-000000000001";

    /**
     * Links two cards, one typed and one scanned, checks what the backend stored for each, then
     * unlinks the first and keeps the second.
     */
    @Test
    public void aTypedAndAScannedCardAreListedAndUnlinkingOneLeavesTheOther() throws Exception {
        // Signs in and opens the More screen through the More test's own helper.
        Activity more = MoreTest.openMore();
        Screens.click(more.findViewById(R.id.moreRecyclerView), "Linked Cards");
        ActivityController<Activity> cards = Screens.nextController(more);
        assertEquals(LinkedCardsActivity.class, cards.get().getClass());
        RecyclerView list = cards.get().findViewById(R.id.linkedCardsList);
        // The spending account heads the list, then the member's cards.
        int shown = 1 + activeCards().size();
        Screens.waitUntil(() -> list.getChildCount() == shown);
        assertEquals("Spending Account", Screens.texts(list.getChildAt(0)).get(0));

        // A random four-character suffix keeps the nickname unique, since card() matches by
        // nickname and returns the first match.
        String travel = "Travel " + UUID.randomUUID().toString().substring(0, 4);
        cards.get().findViewById(R.id.linkCardButton).performClick();
        ActivityController<Activity> link = Screens.nextController(cards);
        assertEquals(LinkCardActivity.class, link.get().getClass());
        // Expiry "1230" is stored as month 12 and year 2030, as checked below.
        fill(link.get(), "4111111111111111", "1230", "012", travel);
        // The view model is read before linking, while the screen is still live; the card it holds
        // is used after the screen is finished.
        LiveData<CardToLink> sent = new ViewModelProvider((FragmentActivity) link.get()).get(LinkCardViewModel.class).getCardToLink();
        link(link, cards, "Link card success body visa");
        // The security code is sent as typed, its leading zero included.
        assertEquals("012", sentCvv(sent.getValue()));

        // A camera that focuses offers the scan; card.io's own screen is only started here, and its
        // result handed back as card.io hands it.
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        // The scan menu item is used only with a camera present and the autofocus feature
        // reported.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
        cards.get().findViewById(R.id.linkCardButton).performClick();
        link = Screens.nextController(cards);
        shadowOf(link.get()).clickMenuItem(R.id.action_scan_card);
        ActivityController<Activity> instructions = Screens.nextController(link);
        assertEquals(FeatureInstructionsActivity.class, instructions.get().getClass());
        instructions.get().findViewById(R.id.button).performClick();
        Intent scan = shadowOf(instructions.get()).getNextStartedActivityForResult().intent;
        assertEquals(CardIOActivity.class.getName(), scan.getComponent().getClassName());
        // The scan result carries month 7 and year 2030, which the expiry field shows as "0730".
        shadowOf(instructions.get()).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT, new CreditCard("5555555555554444", 7, 2030, null, null, null)));
        // Started with CLEAR_TOP and SINGLE_TOP, the link screen below takes the scan as a new intent.
        Intent scanned = shadowOf(instructions.get()).getNextStartedActivity();
        assertEquals(LinkCardActivity.class.getName(), scanned.getComponent().getClassName());
        instructions.pause().stop().destroy();
        // The link screen receives the scanned result as a new intent and then restarts, in that
        // order.
        link.newIntent(scanned).restart().resume();
        assertEquals("5555555555554444", ((EditText) link.get().findViewById(R.id.link_card_edittext_card_number)).getText().toString());
        assertEquals("0730", ((EditText) link.get().findViewById(R.id.link_card_edittext_expiration_date)).getText().toString());
        String groceries = "Groceries " + UUID.randomUUID().toString().substring(0, 4);
        // Number and expiry are passed as null so fill keeps the scanned values.
        fill(link.get(), null, null, "456", groceries);
        link(link, cards, "Link card success body mastercard");

        // Both cards are looked up by the unique nicknames given above.
        JsonNode travelCard = card(travel), groceriesCard = card(groceries);
        assertEquals("12", travelCard.get("EXM").asText());
        assertEquals("2030", travelCard.get("EXY").asText());
        assertEquals("07", groceriesCard.get("EXM").asText());
        assertEquals("2030", groceriesCard.get("EXY").asText());
        // The zip is the one fill types for every card.
        assertEquals("91355", groceriesCard.get("_zip").asText());
        // Each row shows the nickname and the card's "I" value through this format string.
        String travelRow = cards.get().getString(R.string.linked_card_number_precursor_alt, travel, travelCard.get("I").asText());
        String groceriesRow = cards.get().getString(R.string.linked_card_number_precursor_alt, groceries, groceriesCard.get("I").asText());
        Screens.waitUntil(() -> Screens.texts(list).contains(travelRow) && Screens.texts(list).contains(groceriesRow));
        // Two rows more than the first count: one for each new card.
        assertEquals(shown + 2, list.getChildCount());

        // A callback that throws reaches the thread's handler, where it would end the app.
        assertEquals(new ArrayList<Throwable>(), Screens.crashesDuring(() -> {
            Screens.click(list, travelRow);
            Screens.press(Screens.dialog(list.getContext().getString(R.string.linked_card_row_confirm_unlink_message)), DialogInterface.BUTTON_POSITIVE);
            // Unlinking marks the card as removed in the backend rather than taking it out, so
            // card() still finds it.
            Screens.waitUntil(() -> card(travel).path("_removed").asBoolean());
            Screens.waitUntil(() -> !Screens.texts(list).contains(travelRow));
        }));
        assertTrue(Screens.texts(list).contains(groceriesRow));
        // One row fewer than before the unlink.
        assertEquals(shown + 1, list.getChildCount());
    }

    /**
     * Each check presses the link button, reads the errors shown, and at the end confirms that
     * nothing was sent.
     */
    @Test
    public void theFormRefusesAShortNumberAPastExpiryMonthThirteenAndAnUncheckedZip() throws Exception {
        Screens.signIn();
        // The form is built straight from its intent, with no card passed in, rather than reached
        // from the list.
        ActivityController<LinkCardActivity> link = Robolectric.buildActivity(LinkCardActivity.class,
                LinkCardActivity.newIntent(RuntimeEnvironment.getApplication(), null)).setup();
        int before = activeCards().size();
        // Twelve digits are too short, and expiry "0120" is a past month.
        fill(link.get(), "411111111111", "0120", "123", "Short");
        ((LoadingButton) link.get().findViewById(R.id.button)).getButton().performClick();
        assertEquals(link.get().getString(R.string.link_card_number_error_too_short), Screens.error(link.get(), R.id.link_card_text_input_layout_card_number));
        assertEquals(link.get().getString(R.string.link_card_expiration_date_error_too_old), Screens.error(link.get(), R.id.link_card_text_input_layout_expiration_date));

        // Month 13 is no month: the form's date check refuses it.
        fill(link.get(), "4111111111111111", "1330", "123", "Month 13");
        ((LoadingButton) link.get().findViewById(R.id.button)).getButton().performClick();
        assertEquals(link.get().getString(R.string.link_card_expiration_date_error_incorrect_format), Screens.error(link.get(), R.id.link_card_text_input_layout_expiration_date));

        // A zip changed after an earlier zip's answer counts as unchecked until its own answer comes.
        fill(link.get(), "4111111111111111", "1230", "123", "Unchecked zip");
        // The lookup for the new zip is held, so no answer comes for it while the button is
        // pressed.
        CountDownLatch lookup = Screens.backend().hold("/Lookups/ZipCodes/91356");
        try {
            ((ZipCodeTextInput) link.get().findViewById(R.id.zipcodetextinput_textinputlayout)).setText("91356");
            ((LoadingButton) link.get().findViewById(R.id.button)).getButton().performClick();
            assertEquals(link.get().getString(R.string.zipcodetextinput_error_invalid_zip_code), Screens.error(link.get(), R.id.zipcodetextinput_textinputlayout));
        } finally {
            // The held lookup is released even when the assertion fails, so it never stays held.
            lookup.countDown();
        }
        // The form never finished, and the backend holds no more active cards than before.
        assertFalse(link.get().isFinishing());
        assertEquals(before, activeCards().size());
    }

    /**
     * A null number or expiry leaves that field as it is; the other fields are always set and the
     * terms checkbox is checked.
     */
    private static void fill(Activity link, String number, String expiry, String cvv, String nickname) throws Exception {
        if (number != null) ((EditText) link.findViewById(R.id.link_card_edittext_card_number)).setText(number);
        if (expiry != null) ((EditText) link.findViewById(R.id.link_card_edittext_expiration_date)).setText(expiry);
        ((EditText) link.findViewById(R.id.link_card_edittext_cvv)).setText(cvv);
        ZipCodeTextInput zip = link.findViewById(R.id.zipcodetextinput_textinputlayout);
        zip.setText("91355");
        // The zip check answers later, so this waits until the field has its most recent answer
        // before the form is sent.
        Screens.waitUntil(() -> zip.getMostRecentValidateZipResponse() != null);
        ((EditText) link.findViewById(R.id.link_card_edittext_card_nickname)).setText(nickname);
        ((CheckBox) link.findViewById(R.id.checkbox)).setChecked(true);
    }

    /** Links the filled-in card, confirms the success dialog and goes back to the list. */
    private static void link(ActivityController<Activity> link, ActivityController<Activity> cards, String success) throws Exception {
        ((LoadingButton) link.get().findViewById(R.id.button)).getButton().performClick();
        // The success dialog is found by its body text, which names the card's brand.
        Screens.press(Screens.dialog(success), DialogInterface.BUTTON_POSITIVE);
        assertTrue(link.get().isFinishing());
        // The link screen hands RESULT_OK back to the list before the list is brought back by
        // hand.
        assertEquals(Activity.RESULT_OK, shadowOf(link.get()).getResultCode());
        link.pause().stop().destroy();
        cards.restart().resume();
    }

    /** The security code as the card's request carries it, encrypted with a key of this test's own. */
    private static String sentCvv(CardToLink card) throws Exception {
        // A fresh RSA pair per call: the public half goes into the request, the private half
        // decrypts it.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // The public key is wrapped in PEM header and footer lines, with no line breaks between.
        String publicKey = "-----BEGIN PUBLIC KEY-----" + Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()) + "-----END PUBLIC KEY-----";
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        // The MIME decoder skips line breaks, so the encrypted code decodes whether or not its
        // Base64 is wrapped.
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode((String) card.toMapForApi(publicKey).get(CardToLink.ALIAS_CVV))), StandardCharsets.UTF_8);
    }

    /**
     * Keeps only MEMBER's cards; path returns a missing node when "_removed" is absent, and that
     * reads as false, so unmarked cards count as active.
     */
    private static List<JsonNode> activeCards() throws Exception {
        List<JsonNode> cards = new ArrayList<>();
        for (JsonNode card : Screens.backend().snapshot().get("linkedCards")) {
            if (card.get("_owner").asText().equals(MEMBER) && !card.path("_removed").asBoolean()) cards.add(card);
        }
        return cards;
    }

    /**
     * Returns the first card with this nickname; any failure, and a nickname not found, end as an
     * AssertionError, so it can be called from wait lambdas.
     */
    private static JsonNode card(String nickname) {
        try {
            for (JsonNode card : Screens.backend().snapshot().get("linkedCards")) {
                if (card.get("NN").asText().equals(nickname)) return card;
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no card " + nickname);
    }
}
