/*
 * Tests the invitation form opened from the More screen's Invite a Friend row. It first sends a
 * short first name and an email without "@", checks the field errors and that the backend's
 * invitation count is unchanged, then corrects both and sends again. The valid send must show the
 * success dialog, clear the email error and append one invitation whose names and sender match the
 * form and the signed-in user. Closing the dialog must finish the screen.
 */
package com.valtavio.consumer.invitations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.fasterxml.jackson.databind.JsonNode;
import com.valtavio.consumer.R;
import com.valtavio.consumer.Screens;
import com.valtavio.consumer.features.authentication.SessionManager;
import com.valtavio.consumer.features.invitations.InviteUserActivity;
import com.valtavio.consumer.features.shared.views.loadingbutton.LoadingButton;
import com.valtavio.consumer.features.shared.views.textinputs.EmailTextInput;
import com.valtavio.consumer.more.MoreTest;
import com.valtavio.consumer.stub.StubBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 25: inviting a friend, from the More screen's row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class InviteUserTest {

    @Test
    public void anInvalidInvitationShowsItsErrorsAndAValidOneIsRecorded() throws Exception {
        StubBackend backend = Screens.backend();
        // The last name gets a short base-36 suffix from the nanosecond clock so each run sends a
        // distinct name and email; for example 123456 becomes "2n9c", giving "Quinn2n9c".
        String last = "Quinn" + Long.toString(System.nanoTime() % 1000000, 36);
        Activity more = MoreTest.openMore();
        Screens.click(more.findViewById(R.id.moreRecyclerView), "Invite a Friend");
        Activity invite = Screens.next(more);
        assertTrue(invite instanceof InviteUserActivity);
        // The count is taken before any send, so both the refused and the accepted send are
        // measured against it.
        int invitationsBefore = backend.snapshot().get("invitations").size();

        ((EditText) invite.findViewById(R.id.first_name_edittext)).setText("S");
        ((EditText) invite.findViewById(R.id.last_name_edittext)).setText(last);
        EmailTextInput email = invite.findViewById(R.id.emailtextinput_textinputlayout);
        email.getEditText().setText("sam.example.com");
        // "S" is one letter and "sam.example.com" has no "@", so the first name and email fields
        // error while the last name field stays clear.
        send(invite);
        assertEquals(invite.getString(R.string.error_name_too_short), Screens.error(invite, R.id.first_name_textinputlayout));
        assertNull(Screens.error(invite, R.id.last_name_textinputlayout));
        assertEquals(invite.getString(R.string.error_email_incorrect_format), Screens.error(invite, R.id.emailtextinput_textinputlayout));
        assertEquals(invitationsBefore, backend.snapshot().get("invitations").size());

        ((EditText) invite.findViewById(R.id.first_name_edittext)).setText("Sam");
        // The email is built from the lowercased unique last name, so it also differs between
        // runs.
        email.getEditText().setText("sam." + last.toLowerCase() + "@example.com");
        send(invite);
        // The dashboard behind may show its own dialog (location) meanwhile: look for this one.
        AlertDialog done = Screens.dialog(invite.getString(R.string.invite_users_success));
        assertNull(Screens.error(invite, R.id.emailtextinput_textinputlayout));
        JsonNode invitations = backend.snapshot().get("invitations");
        assertEquals(invitationsBefore + 1, invitations.size());
        // The new invitation is the last entry; its FN, LN and from fields must equal the typed
        // names and the signed-in user's guid.
        JsonNode invitation = invitations.get(invitations.size() - 1);
        assertEquals("Sam", invitation.get("FN").asText());
        assertEquals(last, invitation.get("LN").asText());
        assertEquals(SessionManager.getInstance().getUser().getValue().data.getGuid(), invitation.get("from").asText());

        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitUntil(invite::isFinishing);
    }

    /**
     * Taps the inner button of the form's LoadingButton, which is how the tests press it.
     */
    private static void send(Activity invite) {
        ((LoadingButton) invite.findViewById(R.id.button)).getButton().performClick();
    }
}
