/*
 * Checks the settings switches against a stub backend whose member record holds preferences keyed
 * by an "AID" number with an "AV" value. Each test seeds a preference through backend.edit, opens
 * Settings from the More screen, waits for the switch to become enabled and taps it. It then polls
 * the backend snapshot through member and preference until the change lands. The second test also
 * watches the push token and the app-notification flag in PfSharedPreferences. The first reopens
 * Settings from the same More activity to show that the value comes back from the backend.
 */
package com.valtavio.consumer.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.TextUtils;

import androidx.appcompat.widget.SwitchCompat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.firebase.messaging.FirebaseMessaging;
import com.valtavio.consumer.R;
import com.valtavio.consumer.Screens;
import com.valtavio.consumer.features.settings.SettingsActivity;
import com.valtavio.consumer.more.MoreTest;
import com.valtavio.consumer.storage.PfSharedPreferences;
import com.valtavio.consumer.stub.StubBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** Job 23: the settings switches, from the More screen's row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class SettingsTest {
    /**
     * Preference ids, matched against "AID" in the member's "_preferences" entries.
     */
    private static final int EMAIL = 9, APP_NOTIFICATIONS = 28;

    @Test
    public void anEmailPreferenceSwitchedOffIsKeptByTheBackendAndShownOffOnReopening() throws Exception {
        StubBackend backend = Screens.backend();
        // Seeding true fixes the tap's direction as a switch-off, whatever the stub held before.
        setPreference(backend, EMAIL, true);
        Activity more = MoreTest.openMore();
        Activity settings = openSettings(more);
        SwitchCompat email = loaded(settings, R.id.settings_email_switch);
        assertTrue(email.isChecked());

        email.performClick();
        // Waiting for the switch to be enabled again, as well as for the backend value, means the
        // app has finished handling the change before the checked state is read.
        Screens.waitUntil(() -> !preference(backend, EMAIL) && email.isEnabled());
        assertFalse(email.isChecked());
        // Finishing this screen leaves More on top, so the reopened Settings must load its value
        // afresh.
        settings.finish();

        Activity reopened = openSettings(more);
        assertFalse(loaded(reopened, R.id.settings_email_switch).isChecked());
    }

    @Test
    public void turningAppNotificationsOffDeletesThePushTokenAndTellsTheBackend() throws Exception {
        StubBackend backend = Screens.backend();
        setPreference(backend, APP_NOTIFICATIONS, true);
        Activity more = MoreTest.openMore();
        PfSharedPreferences prefs = new PfSharedPreferences(RuntimeEnvironment.getApplication());
        // A token is stored first so that its removal after the tap can be seen as an empty value.
        prefs.savePushNotificationToken(FirebaseMessaging.getInstance().getToken().getResult());
        Activity settings = openSettings(more);
        SwitchCompat app = loaded(settings, R.id.settings_app_notif_switch);
        assertTrue(app.isChecked());

        app.performClick();
        // The token's deletion and the backend's answer each come back on their own; wait for both.
        Screens.waitUntil(() -> !preference(backend, APP_NOTIFICATIONS) && !prefs.getAppNotificationPreference() && TextUtils.isEmpty(prefs.getPushNotificationToken()));
        assertTrue(app.isEnabled());
        assertFalse(app.isChecked());
    }

    private static Activity openSettings(Activity more) throws Exception {
        Screens.click(more.findViewById(R.id.moreRecyclerView), "Settings");
        Activity settings = Screens.next(more);
        assertTrue(settings instanceof SettingsActivity);
        return settings;
    }

    /** The switch once the backend's preferences have reached it (it stays disabled until then). */
    private static SwitchCompat loaded(Activity settings, int id) throws Exception {
        SwitchCompat preference = settings.findViewById(id);
        Screens.waitUntil(preference::isEnabled);
        return preference;
    }

    private static JsonNode member(JsonNode state) {
        for (JsonNode member : state.get("members")) {
            // Members are matched on "E" against the signed-in email, and any other member in the
            // stub is ignored.
            if (member.get("E").asText().equals(Screens.MEMBER_EMAIL)) {
                return member;
            }
        }
        throw new AssertionError("no member " + Screens.MEMBER_EMAIL);
    }

    private static boolean preference(StubBackend backend, int aid) {
        for (JsonNode preference : member(backend.snapshot()).get("_preferences")) {
            if (preference.get("AID").asInt() == aid) {
                // Only the first entry with the id counts, and a missing id throws, so a fixture
                // without it fails loudly.
                return preference.get("AV").asBoolean();
            }
        }
        throw new AssertionError("no preference " + aid);
    }

    private static void setPreference(StubBackend backend, int aid, boolean value) {
        // Every entry with the id is set, inside edit, and before the screens are opened, so the
        // app reads the seeded value.
        backend.edit(state -> {
            for (JsonNode preference : member(state).get("_preferences")) {
                if (preference.get("AID").asInt() == aid) {
                    ((ObjectNode) preference).put("AV", value);
                }
            }
        });
    }
}
