/*
 * Covers the reset email asked for from the login screen and the change-password deep link,
 * checking the stub backend's resets and members records. The full test chains both screens: the
 * one new key under resets is the guid the backend issued, and it builds the link opened with
 * Screens.open. Other tests cover the empty-email form error, an unknown email, and a link whose
 * guid the backend never issued. shownDialog and message return null instead of failing when no
 * dialog or message view is showing, so waitUntil can poll them.
 */
package com.valtavio.consumer.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.textfield.TextInputLayout;
import com.valtavio.consumer.R;
import com.valtavio.consumer.Screens;
import com.valtavio.consumer.features.authentication.ForgotPasswordActivity;
import com.valtavio.consumer.features.authentication.SessionManager;
import com.valtavio.consumer.features.authentication.views.ChangePasswordActivity;
import com.valtavio.consumer.features.authentication.views.LoginActivity;
import com.valtavio.consumer.features.help.ContactActivity;
import com.valtavio.consumer.features.shared.views.loadingbutton.LoadingButton;
import com.valtavio.consumer.stub.StubBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/** Jobs 5 and 6: the reset email asked for from the login screen, then the emailed change-password link. */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {
    /**
     * Must match a seeded member's E field, as member() throws otherwise.
     */
    private static final String EMAIL = "robin.wells@example.com";

    @Test
    public void forgotPasswordFromTheLoginScreenThenTheEmailedLinkChangesThePassword() throws Exception {
        StubBackend backend = Screens.backend();
        // Existing reset guids, so the one this request issues can be singled out.
        Set<String> resetsBefore = resets(backend);
        // The session outlives a test in this class loader; a new process starts without one.
        SessionManager.ourInstance = null;
        Activity login = Robolectric.buildActivity(LoginActivity.class,
                LoginActivity.Companion.newIntent(RuntimeEnvironment.getApplication(), false)).setup().get();
        login.findViewById(R.id.login_textview_forgot_password).performClick();
        Activity forgot = Screens.next(login);
        assertTrue(forgot instanceof ForgotPasswordActivity);

        send(forgot, EMAIL);

        // The success dialog names the email, and exactly one new reset exists, tied to that
        // member's UG and not yet used.
        assertEquals(forgot.getString(R.string.forgot_password_success, EMAIL), message(shownDialog()));
        Set<String> issued = resets(backend);
        issued.removeAll(resetsBefore);
        assertEquals(1, issued.size());
        String guid = issued.iterator().next();
        JsonNode reset = backend.snapshot().get("resets").get(guid);
        assertEquals(member(backend, EMAIL).get("UG").asText(), reset.get("member").asText());
        assertFalse(reset.get("used").asBoolean());
        ((AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(forgot.isFinishing());

        Activity change = Screens.open(Uri.parse("valtavio://app/Account/ResetPassword/" + guid));
        assertTrue(change instanceof ChangePasswordActivity);
        // The link's guid is checked with the backend before the new password can be typed.
        Screens.waitUntil(() -> change.findViewById(R.id.newpasswordtextinput).isEnabled());
        ((EditText) change.findViewById(R.id.newpasswordtextinput_edittext)).setText("NewPassw0rd");
        ((LoadingButton) change.findViewById(R.id.button)).getButton().performClick();

        Screens.waitUntil(() -> change.getString(R.string.change_password_success_message).equals(message(shownDialog())));
        reset = backend.snapshot().get("resets").get(guid);
        // The reset is now marked used, and the member record has P under _enc.
        assertTrue(reset.get("used").asBoolean());
        assertTrue(member(backend, EMAIL).path("_enc").has("P"));
        ((AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(change.isFinishing());
    }

    @Test
    public void anEmptyEmailShowsTheFormError() throws Exception {
        Screens.backend();
        Activity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class,
                ForgotPasswordActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();

        ((LoadingButton) forgot.findViewById(R.id.button)).getButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(forgot.getString(R.string.error_email_incorrect_format),
                ((TextInputLayout) forgot.findViewById(R.id.text_input_layout)).getError().toString());
    }

    @Test
    public void anUnknownEmailShowsNotFoundAndOffersContactUs() throws Exception {
        Screens.backend();
        Activity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class,
                ForgotPasswordActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();

        send(forgot, "nobody@example.com");

        assertEquals(forgot.getString(R.string.forgot_password_email_not_found, "nobody@example.com"), message(shownDialog()));
        ((AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue(Screens.next(forgot) instanceof ContactActivity);
    }

    @Test
    public void aResetLinkTheBackendDidNotIssueIsRefusedAndOffersANewReset() throws Exception {
        Screens.backend();
        // A random UUID is a guid the backend never issued.
        Activity change = Screens.open(Uri.parse("valtavio://app/Account/ResetPassword/" + UUID.randomUUID()));

        Screens.waitUntil(() -> change.getString(R.string.change_password_invalid_message).equals(message(shownDialog())));
        // The submit button stays disabled while the link is refused; the positive button opens a
        // new reset and closes this screen.
        assertFalse(((LoadingButton) change.findViewById(R.id.button)).isEnabled());
        ((AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.next(change) instanceof ForgotPasswordActivity);
        assertTrue(change.isFinishing());
    }

    /**
     * Returns only once a dialog is showing, which every answer from the backend in these tests
     * produces.
     */
    private static void send(Activity forgot, String email) throws Exception {
        ((EditText) forgot.findViewById(R.id.text_input_edittext)).setText(email);
        ((LoadingButton) forgot.findViewById(R.id.button)).getButton().performClick();
        Screens.waitUntil(() -> shownDialog() != null);
    }

    /**
     * Only a dialog that is still showing counts, so one already dismissed is not mistaken for a
     * new answer.
     */
    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static String message(Dialog dialog) {
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private static Set<String> resets(StubBackend backend) {
        Set<String> guids = new HashSet<>();
        // path() gives a missing node when resets is absent, whose field names are empty.
        backend.snapshot().path("resets").fieldNames().forEachRemaining(guids::add);
        return guids;
    }

    private static JsonNode member(StubBackend backend, String email) {
        for (JsonNode member : backend.snapshot().get("members")) {
            if (member.get("E").asText().equals(email)) return member;
        }
        throw new AssertionError(email);
    }
}
