/*
 * Opens the verify-email deep link, built from a verification record the test writes into the stub
 * backend, and checks the outcome both on screen and in the backend. issue stores a pending record
 * under a random guid for the MEMBER owner. The link carries that guid and a code, and only the
 * issued code should set verified.
 */
package com.valtavio.consumer.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.valtavio.consumer.R;
import com.valtavio.consumer.Screens;
import com.valtavio.consumer.features.authentication.views.VerifyEmailActivity;
import com.valtavio.consumer.stub.StubBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

/** Job 7: the emailed verify-email link. */
@RunWith(RobolectricTestRunner.class)
public class VerifyEmailTest {
    /**
     * Owner written into each pending verification; member() finds it by UG and fails if no seeded
     * member has it.
     */
    private static final String MEMBER = "a1000000-0000-4000-8000-000000000003";

    @Test
    public void theIssuedCodeVerifiesTheEmail() throws Exception {
        StubBackend backend = Screens.backend();
        String emailGuid = issue(backend, "482913");

        // The link's code, 482913, is the one just issued, so the backend should accept it.
        Activity verify = Screens.open(Uri.parse("valtavio://app/Account/EmailVerification/" + emailGuid + "/482913"));

        assertTrue(verify instanceof VerifyEmailActivity);
        assertTrue(Screens.texts(verify.getWindow().getDecorView()).contains(verify.getString(R.string.layout_verify_email_message)));
        // Confirming the success dialog closes the screen, and both the verification record and
        // the member are marked verified.
        Screens.press(Screens.dialog(verify.getString(R.string.verify_email_success_message)), DialogInterface.BUTTON_POSITIVE);
        assertTrue(verify.isFinishing());
        assertTrue(backend.snapshot().get("emailVerifications").get(emailGuid).get("verified").asBoolean());
        assertTrue(member(backend).path("_emailVerified").asBoolean());
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        StubBackend backend = Screens.backend();
        String emailGuid = issue(backend, "482913");

        // 111111 differs from the issued 482913, so the app shows the generic error and the record
        // stays unverified.
        Activity verify = Screens.open(Uri.parse("valtavio://app/Account/EmailVerification/" + emailGuid + "/111111"));

        Screens.dialog(verify.getString(R.string.shared_error_generic_full));
        assertFalse(backend.snapshot().get("emailVerifications").get(emailGuid).get("verified").asBoolean());
    }

    /** A pending verification as the backend issues one at registration. */
    private static String issue(StubBackend backend, String code) {
        // A fresh random guid keeps each test's record apart from every other one.
        String emailGuid = UUID.randomUUID().toString();
        backend.edit(db -> ((ObjectNode) db.get("emailVerifications")).putObject(emailGuid)
                .put("member", MEMBER).put("code", code).put("verified", false));
        return emailGuid;
    }

    private static JsonNode member(StubBackend backend) {
        for (JsonNode member : backend.snapshot().get("members")) {
            if (member.get("UG").asText().equals(MEMBER)) return member;
        }
        throw new AssertionError(MEMBER);
    }
}
