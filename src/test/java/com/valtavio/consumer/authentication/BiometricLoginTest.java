/*
 * Exercises the login screen's fingerprint path under Robolectric against a stub backend. A
 * password login first lets a faked finger match save the login. A restart with that session
 * removed on the backend then reopens the login screen, where the prompt either logs the member in
 * again or is dismissed with its negative button. The DevicePrompt shadow stands in for
 * BiometricPrompt.authenticate: it records the shown prompt and a Runnable that reports a match,
 * in static fields shared by every test and cleared in the @Before method. saveLogin must run
 * before loginAfterANewStart, because the latter deletes the session whose token the former
 * returns.
 */
package com.valtavio.consumer.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.firebase.installations.FirebaseInstallations;
import com.valtavio.consumer.App;
import com.valtavio.consumer.R;
import com.valtavio.consumer.Screens;
import com.valtavio.consumer.features.accounts.views.SavingsAccountsActivity;
import com.valtavio.consumer.features.authentication.SessionManager;
import com.valtavio.consumer.features.authentication.views.LoginActivity;
import com.valtavio.consumer.features.dashboard.views.DashboardActivity;
import com.valtavio.consumer.features.shared.views.loadingbutton.LoadingButton;
import com.valtavio.consumer.stub.StubBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Executor;

/** The biometric re-login that the login screen offers after a password login. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BiometricLoginTest.DevicePrompt.class)
public class BiometricLoginTest {
    /**
     * Read through snapshot() to find sessions by access token, and edited to remove one so the
     * app sees it as expired.
     */
    private StubBackend backend;

    @Before
    public void enrolledFingerprint() throws Exception {
        backend = Screens.backend();
        // Binds this device's installation id to the test member on the backend, which keeps
        // devices under that id; getResult() is read at once, so the id task must already be done.
        backend.bindDevice(FirebaseInstallations.getInstance().getId().getResult(), Screens.MEMBER_EMAIL);
        // A detected sensor with one enrolled fingerprint, so the device counts as able to use
        // biometrics and the login screen can offer the prompt.
        ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        // The shadow's fields are static, so a prompt left from an earlier test would make every
        // wait on shown != null pass at once.
        DevicePrompt.shown = null;
    }

    @Test
    public void aSavedLoginLogsTheMemberInWithTheFingerprintAfterANewStart() throws Exception {
        String token = saveLogin();
        // The member behind the saved session, so the fingerprint login can be checked to restore
        // that same member rather than merely any session.
        String member = backend.snapshot().get("sessions").get(token).get("member").asText();

        Activity login = loginAfterANewStart(token);
        // A restart shows the login title, not the save title used by saveLogin, so this is the
        // re-login prompt; running match hands the app's callback the CryptoObject it passed in.
        assertEquals(login.getString(R.string.login_biometric_title), DevicePrompt.shown.getTitle());
        DevicePrompt.match.run();

        Screens.waitUntil(login::isFinishing);
        // The old token was removed on the backend, so a working fingerprint login must have
        // produced a new token that is tied to the same member.
        String newToken = App.sharedPreferences.getAccessToken();
        assertNotEquals(token, newToken);
        assertEquals(member, backend.snapshot().get("sessions").get(newToken).get("member").asText());
    }

    @Test
    public void theNegativeButtonLeavesTheMemberOnThePasswordForm() throws Exception {
        Activity login = loginAfterANewStart(saveLogin());

        // pressNegative only posts the listener to the app's executor; idling the main looper lets
        // it and anything it posts run before the checks.
        DevicePrompt.pressNegative();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(login.isFinishing());
        assertEquals(View.VISIBLE, login.findViewById(R.id.edittext).getVisibility());
        // Zero sessions: loginAfterANewStart removed the saved one, and dismissing the prompt must
        // not create another.
        assertEquals(0, backend.snapshot().get("sessions").size());
    }

    /**
     * Logs the member in with the password and lets the fingerprint save the login when the screen
     * asks; returns the session's token.
     */
    private String saveLogin() throws Exception {
        // setup() takes the screen through create, start and resume, so its views are ready to
        // fill.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class,
                LoginActivity.Companion.newIntent(RuntimeEnvironment.getApplication(), false)).setup();
        Activity login = controller.get();
        ((EditText) login.findViewById(R.id.login_edittext_email)).setText(Screens.MEMBER_EMAIL);
        ((EditText) login.findViewById(R.id.edittext)).setText("Passw0rd!");
        ((LoadingButton) login.findViewById(R.id.loadingbutton)).getButton().performClick();

        // The save prompt appears only after the password login succeeds. shown is cleared before
        // the match so that the later wait in loginAfterANewStart sees only the next prompt.
        Screens.waitUntil(() -> DevicePrompt.shown != null);
        assertEquals(login.getString(R.string.login_biometric_save_title), DevicePrompt.shown.getTitle());
        DevicePrompt.shown = null;
        DevicePrompt.match.run();

        // Waits for both the screen finishing and getLauth being stored, as the match's result is
        // written some time after the screen starts to close.
        Screens.waitUntil(() -> login.isFinishing() && App.sharedPreferences.getLauth() != null);
        assertNotNull(App.sharedPreferences.getIv());
        // The login goes on to the dashboard, as after any login.
        assertEquals(DashboardActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Tears the password login screen down, so that the restart in loginAfterANewStart begins
        // without it.
        controller.pause().stop().destroy();
        return App.sharedPreferences.getAccessToken();
    }

    /** A new start once the session has expired: the first screen's call opens the login screen. */
    private Activity loginAfterANewStart(String token) throws Exception {
        // Removing the token makes the backend refuse the next call as expired, and nulling the
        // session singleton makes the app start without the session in memory, as a new process
        // would.
        backend.edit(db -> ((ObjectNode) db.get("sessions")).remove(token));
        SessionManager.ourInstance = null;
        Activity login = Screens.next(Robolectric.buildActivity(SavingsAccountsActivity.class).setup().get());
        Screens.waitUntil(() -> DevicePrompt.shown != null);
        return login;
    }

    /** The device's part of the system's prompt: a matching finger hands back the prompt's crypto object. */
    @Implements(BiometricPrompt.class)
    public static class DevicePrompt {
        /**
         * Set by authenticate and read by the tests; static because tests reach them through the
         * class, not through a shadow instance.
         */
        static BiometricPrompt shown;
        static Runnable match;

        /**
         * Robolectric injects the BiometricPrompt being shadowed, so the tests can read its title.
         */
        @RealObject
        private BiometricPrompt prompt;

        @Implementation
        protected void authenticate(BiometricPrompt.CryptoObject crypto, CancellationSignal cancel, Executor executor,
                BiometricPrompt.AuthenticationCallback callback) {
            // The callback is not called here: match defers it until a test runs it, so each test
            // decides when the finger matches, and it passes back the same CryptoObject the app
            // started with.
            shown = prompt;
            match = () -> executor.execute(() -> callback.onAuthenticationSucceeded(
                    new BiometricPrompt.AuthenticationResult(crypto, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC)));
        }

        /** The prompt's negative button calls the listener the app gave it. */
        static void pressNegative() {
            // Reads the prompt's private negative-button record by reflection, so this depends on
            // those framework field names; the listener gets a null dialog, as nothing here holds
            // one.
            Object button = ReflectionHelpers.getField(shown, "mNegativeButtonInfo");
            Executor executor = ReflectionHelpers.getField(button, "executor");
            DialogInterface.OnClickListener listener = ReflectionHelpers.getField(button, "listener");
            executor.execute(() -> listener.onClick(null, DialogInterface.BUTTON_NEGATIVE));
        }
    }
}
