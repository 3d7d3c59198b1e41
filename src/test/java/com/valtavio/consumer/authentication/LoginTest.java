/*
 * Drives launch routing, password login, logout, the device-disabled switch, a required update and
 * an expired session through real activities under Robolectric. A stub backend's JSON snapshot is
 * read to check sessions, CSRF tokens, devices and config. Each test starts from freshStart, which
 * binds this device's installation id to the member and calls Screens.freshStart. Tests that
 * change backend records put them back in finally blocks, so the change does not reach other
 * tests. logIn only fills and submits the form, and callers wait for its outcome themselves.
 */
package com.valtavio.consumer.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.firebase.installations.FirebaseInstallations;
import com.valtavio.consumer.App;
import com.valtavio.consumer.R;
import com.valtavio.consumer.Screens;
import com.valtavio.consumer.features.accounts.views.SavingsAccountsActivity;
import com.valtavio.consumer.features.authentication.SessionManager;
import com.valtavio.consumer.features.authentication.views.LoginActivity;
import com.valtavio.consumer.features.dashboard.views.DashboardActivity;
import com.valtavio.consumer.features.more.MoreActivity;
import com.valtavio.consumer.features.shared.views.TransparentLaunchActivity;
import com.valtavio.consumer.features.shared.views.loadingbutton.LoadingButton;
import com.valtavio.consumer.stub.StubBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/** Jobs 1, 2, 3 and 26: launch routing, logging in and out, and the device check's kill switch. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private StubBackend backend;
    /**
     * Kept so tests can edit this device's own record under devices.
     */
    private String deviceGuid;

    @Before
    public void freshStart() throws Exception {
        backend = Screens.backend();
        deviceGuid = FirebaseInstallations.getInstance().getId().getResult();
        backend.bindDevice(deviceGuid, Screens.MEMBER_EMAIL);
        Screens.freshStart();
    }

    @Test
    public void launchOpensLoginAndLoggingInOpensTheDashboard() throws Exception {
        Activity launch = Robolectric.buildActivity(TransparentLaunchActivity.class).setup().get();
        // With no stored session, the launch screen routes to login.
        Activity login = Screens.next(launch);
        assertTrue(login instanceof LoginActivity);

        logIn(login);
        Activity dashboard = Screens.next(login);

        assertTrue(dashboard instanceof DashboardActivity);
        String token = App.sharedPreferences.getAccessToken();
        // The new access token names a backend session owned by the member whose E field is the
        // test email.
        assertEquals(member().get("UG").asText(), backend.snapshot().get("sessions").get(token).get("member").asText());

        // The next start restores the member from the stored session.
        SessionManager.ourInstance = null;
        Activity relaunch = Robolectric.buildActivity(TransparentLaunchActivity.class).setup().get();
        assertTrue(Screens.next(relaunch) instanceof DashboardActivity);
    }

    @Test
    public void aLoginTheBackendRefusesShowsTheErrorAndStaysSignedOut() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class,
                LoginActivity.Companion.newIntent(RuntimeEnvironment.getApplication(), false)).setup().get();
        // Taken before the login, so the tokens and sessions this login creates can be told apart
        // from existing ones.
        Set<String> issuedBefore = keys(backend.snapshot().get("csrf"));
        Set<String> sessionsBefore = keys(backend.snapshot().get("sessions"));

        logIn(login);
        // The app fetches a CSRF token, then posts the login a few main-looper tasks later; the
        // backend forgets the token in between.
        Set<String> issued = new HashSet<>();
        // Steps the main looper one task at a time, sleeping 25 ms whenever it is idle so
        // background calls can finish, until a new CSRF key appears; 2400 rounds cap the sleeping
        // at 2400 × 25 ms = 60 s. Stopping here, before the queued login post runs, is what lets
        // the token be forgotten in time.
        for (int i = 0; i < 2400 && issued.isEmpty(); i++) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            } else {
                Thread.sleep(25);
            }
            issued = keys(backend.snapshot().get("csrf"));
            issued.removeAll(issuedBefore);
        }
        // Exactly one new token, the one this login fetched.
        assertEquals(1, issued.size());
        // issued is reassigned in the loop, so the lambda needs this effectively final copy.
        Set<String> forget = issued;
        backend.edit(db -> ((ObjectNode) db.get("csrf")).remove(forget));

        Screens.waitUntil(() -> login.getString(R.string.login_error).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(App.sharedPreferences.getAccessToken());
        // No new session: every session key left is one that existed before the attempt.
        assertTrue(sessionsBefore.containsAll(keys(backend.snapshot().get("sessions"))));
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToLogin() throws Exception {
        Screens.signIn();
        String token = App.sharedPreferences.getAccessToken();
        assertTrue(backend.snapshot().get("sessions").has(token));

        Activity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.findViewById(R.id.logoutButton).performClick();
        // Logout first asks for confirmation; only the positive button ends the session.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Activity login = Screens.next(more);
        assertTrue(login instanceof LoginActivity);
        // The email field is visible, so this is the full login form and not the re-login form
        // that shows the email as text.
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_textinputlayout_email).getVisibility());
        // The backend ends the session apart from the screen change, so the test waits for it.
        Screens.waitUntil(() -> !backend.snapshot().get("sessions").has(token));
        assertNull(App.sharedPreferences.getAccessToken());
    }

    @Test
    public void aDisabledDeviceShowsTheDialogAndCannotLogIn() throws Exception {
        // Disables this device on the backend; the finally block turns it back on for other tests.
        backend.edit(db -> ((ObjectNode) db.get("devices").get(deviceGuid)).put("Enabled", false));
        try {
            Activity login = Robolectric.buildActivity(LoginActivity.class,
                    LoginActivity.Companion.newIntent(RuntimeEnvironment.getApplication(), false)).setup().get();
            // The dialog appears only after the device check answers.
            Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            assertEquals(login.getString(R.string.error_device_disabled), message(ShadowDialog.getLatestDialog()));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The device check reached the backend and stored Rooted as false for this device.
            assertEquals("false", backend.snapshot().get("devices").get(deviceGuid).get("Rooted").asText());

            logIn(login);

            assertEquals(login.getString(R.string.error_device_disabled), ShadowToast.getTextOfLatestToast());
            // The refusal happens in the app, shown as a toast, and the app keeps the device
            // marked as disabled.
            assertFalse(App.app.isDeviceEnabled());
        } finally {
            backend.edit(db -> ((ObjectNode) db.get("devices").get(deviceGuid)).put("Enabled", true));
        }
    }

    @Test
    public void aRequiredUpdateSignsTheMemberOutAndLoginOnlyOffersTheUpdate() throws Exception {
        Screens.signIn();
        String token = App.sharedPreferences.getAccessToken();
        // The old minimum is kept for the finally block; 9.0.0 is chosen as a minimum the app's
        // version falls below, as the test expects.
        String minAppVersion = backend.snapshot().get("config").get("minAppVersion").asText();
        backend.edit(db -> ((ObjectNode) db.get("config")).put("minAppVersion", "9.0.0"));
        try {
            // A new push token asks for the device check again.
            App.app.doMakeDeviceRequest();
            Activity more = Robolectric.buildActivity(MoreActivity.class).setup().get();

            Activity login = Screens.next(more);
            assertTrue(login instanceof LoginActivity);
            assertEquals(more.getString(R.string.error_new_version_required), message(ShadowDialog.getLatestDialog()));
            Screens.waitUntil(() -> !backend.snapshot().get("sessions").has(token));
            // More's other calls, answered 401 now, may have opened the login screen again meanwhile.
            Screens.settle();
            // Drops those extra starts, so that the null check after the next login only sees what
            // that attempt started.
            shadowOf(login).clearNextStartedActivities();

            // Clears earlier dialogs, so getLatestDialog returns the one shown for this login
            // attempt.
            ShadowDialog.reset();
            logIn(login);
            assertEquals(login.getString(R.string.error_new_version_required), message(ShadowDialog.getLatestDialog()));
            // With an update required, the login only offers the update and starts no other
            // screen.
            assertNull(shadowOf(login).getNextStartedActivity());
        } finally {
            backend.edit(db -> ((ObjectNode) db.get("config")).put("minAppVersion", minAppVersion));
        }
    }

    @Test
    public void anExpiredSessionAsksToLogInAgainAndReturns() throws Exception {
        Screens.signIn();
        String token = App.sharedPreferences.getAccessToken();
        // Removing the token on the backend makes the next call come back as an expired session.
        backend.edit(db -> ((ObjectNode) db.get("sessions")).remove(token));

        Activity accounts = Robolectric.buildActivity(SavingsAccountsActivity.class).setup().get();
        Activity login = Screens.next(accounts);

        assertTrue(login instanceof LoginActivity);
        assertEquals(accounts.getString(R.string.error_session_expired), ShadowToast.getTextOfLatestToast());
        // The re-login form shows the remembered email as text, so only the password is typed.
        assertEquals(Screens.MEMBER_EMAIL, ((TextView) login.findViewById(R.id.login_textview_email)).getText().toString());
        ((EditText) login.findViewById(R.id.edittext)).setText("Passw0rd!");
        ((LoadingButton) login.findViewById(R.id.loadingbutton)).getButton().performClick();
        Screens.waitUntil(login::isFinishing);
        // RESULT_OK tells the screen that opened login that the member is back.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Back to the screen that was open: no dashboard (other 401s asked for the same login screen).
        for (Intent started; (started = shadowOf(login).getNextStartedActivity()) != null; ) {
            assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        }
    }

    private static void logIn(Activity login) {
        ((EditText) login.findViewById(R.id.login_edittext_email)).setText(Screens.MEMBER_EMAIL);
        ((EditText) login.findViewById(R.id.edittext)).setText("Passw0rd!");
        ((LoadingButton) login.findViewById(R.id.loadingbutton)).getButton().performClick();
    }

    /**
     * Finds the seeded member whose E field is the test email; the AssertionError makes missing
     * seed data fail the test plainly.
     */
    private JsonNode member() {
        for (JsonNode member : backend.snapshot().get("members")) {
            if (member.get("E").asText().equals(Screens.MEMBER_EMAIL)) {
                return member;
            }
        }
        throw new AssertionError("no member " + Screens.MEMBER_EMAIL);
    }

    /**
     * Collects an object node's field names; Jackson gives an empty iterator for nodes that are
     * not objects.
     */
    private static Set<String> keys(JsonNode node) {
        Set<String> keys = new HashSet<>();
        for (Iterator<String> names = node.fieldNames(); names.hasNext(); ) {
            keys.add(names.next());
        }
        return keys;
    }

    /**
     * Null when the dialog has no standard message view.
     */
    private static String message(Dialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
