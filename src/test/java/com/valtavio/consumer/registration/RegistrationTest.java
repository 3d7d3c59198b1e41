/*
 * Walks the app's registration screens on Robolectric against the stub backend. The main test goes
 * from the login screen through basic info, SSN and date of birth, credentials, financial details
 * and the message screen to the dashboard, checking the stored member record along the way. The
 * other tests check that bad input at each step shows its error and sends nothing, that a scanned
 * driver licence fills the basic info form, that the card invite needs its box ticked, and that
 * the CIP form is answered even if its screen stops while the form is being sent. Shared helpers
 * click LoadingButtons, pick dates through the real picker dialog, read TextInputLayout errors,
 * look members up in backend snapshots and reach the barcode processor by reflection.
 */
package com.valtavio.consumer.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.material.textfield.TextInputLayout;
import com.valtavio.consumer.R;
import com.valtavio.consumer.Screens;
import com.valtavio.consumer.features.authentication.SessionManager;
import com.valtavio.consumer.features.authentication.views.LoginActivity;
import com.valtavio.consumer.features.dashboard.views.DashboardActivity;
import com.valtavio.consumer.features.registration.BasicInfoActivity;
import com.valtavio.consumer.features.registration.FinancialRegistrationActivity;
import com.valtavio.consumer.features.registration.FinancialRegistrationFragment;
import com.valtavio.consumer.features.registration.LoginCredentialsActivity;
import com.valtavio.consumer.features.registration.RegistrationMessageActivity;
import com.valtavio.consumer.features.registration.SsnActivity;
import com.valtavio.consumer.features.registration.barcode.ScanIdActivity;
import com.valtavio.consumer.features.shared.FeatureInstructionsActivity;
import com.valtavio.consumer.features.shared.views.loadingbutton.LoadingButton;
import com.valtavio.consumer.features.shared.views.textinputs.ZipCodeTextInput;
import com.valtavio.consumer.features.users.models.User;
import com.valtavio.consumer.stub.StubBackend;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;

/** Job 4: registering a new member from the login screen's register button, and the ID scan. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    @Test
    public void aNewMemberGoesThroughEveryStepAndEndsSignedInOnTheDashboard() throws Exception {
        StubBackend backend = Screens.backend();
        Screens.freshStart();
        // Counted first so that the end of the test can prove exactly one member was added.
        int membersBefore = backend.snapshot().get("members").size();
        // The base-36 nanoTime suffix makes the last name unique, since the member is later looked
        // up by it; for example, 123456 becomes 2n9c.
        String last = "Rivera" + Long.toString(System.nanoTime() % 1000000, 36);
        // setup runs create, start and resume, so the login screen is live before the register
        // button is clicked.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        login.get().findViewById(R.id.login_button_register).performClick();

        Activity basicInfo = Screens.next(login.get());
        // Covered by the registration screens, the login screen stops (and stops watching the session).
        login.pause().stop();
        assertTrue(basicInfo instanceof BasicInfoActivity);
        ((EditText) basicInfo.findViewById(R.id.first_name_edittext)).setText("Jordan");
        ((EditText) basicInfo.findViewById(R.id.last_name_edittext)).setText(last);
        // enterZip returns only after the zip validation answer is in, so the step is not
        // submitted while that lookup is pending.
        enterZip(basicInfo, "91355");
        click(basicInfo, R.id.button);

        Activity ssn = Screens.next(basicInfo);
        assertTrue(ssn instanceof SsnActivity);
        // The picker takes zero-based months, so 6 is July, which the screen shows as 7/4/1990.
        pickDate((FragmentActivity) ssn, 1990, 6, 4);
        assertEquals("7/4/1990", ((TextView) ssn.findViewById(R.id.dob_textview)).getText().toString());
        ((EditText) ssn.findViewById(R.id.text_input_edittext)).setText("1234");
        click(ssn, R.id.button);

        Activity credentials = Screens.next(ssn);
        assertTrue(credentials instanceof LoginCredentialsActivity);
        ((EditText) credentials.findViewById(R.id.email_edittext)).setText("jordan." + last.toLowerCase() + "@example.com");
        ((EditText) credentials.findViewById(R.id.newpasswordtextinput_edittext)).setText("Sunny2day");
        ((CheckBox) credentials.findViewById(R.id.tos_pp_checkbox)).setChecked(true);
        click(credentials, R.id.button);

        // The states list answers after the zip from the basic info step has been looked up.
        CountDownLatch states = backend.hold("/Lookups/States");
        Activity financial = Screens.next(credentials);
        assertTrue(financial instanceof FinancialRegistrationActivity);
        // The member exists by the time the financial screen opens. FN and Z must hold the name
        // and zip typed earlier, and UG must equal the guid of the session's user, which shows
        // registration also signed the member in.
        JsonNode member = member(backend, last);
        assertEquals("Jordan", member.get("FN").asText());
        assertEquals("91355", member.get("Z").asText());
        assertEquals(member.get("UG").asText(), SessionManager.getInstance().getUser().getValue().data.getGuid());
        FinancialRegistrationFragment form = (FinancialRegistrationFragment) ((FragmentActivity) financial).getSupportFragmentManager()
                .findFragmentByTag(FinancialRegistrationFragment.TAG);
        // The city arrives filled in from the zip given at the first step, without the member
        // typing it.
        Screens.waitUntil(() -> "Valencia".equals(((EditText) financial.findViewById(R.id.city_edittext)).getText().toString()));
        // Releases the held /Lookups/States request only after the city check, and then waits for
        // the states list to load.
        states.countDown();
        // Reads the fragment's own fields, waiting for both the opt-in answer and a non-empty
        // states list before the rest of the form is filled.
        Screens.waitUntil(() -> form.receivedPartnerHasOptInRequest && form.states.size() > 0);
        ((EditText) financial.findViewById(R.id.address_edittext)).setText("100 Main St");
        ((CheckBox) financial.findViewById(R.id.accountholder_agreement_checkbox)).setChecked(true);
        ((EditText) financial.findViewById(R.id.phone_edittext)).setText("661555012");
        // The phone number has nine digits, one too few, so this click must fail validation.
        click(financial, R.id.button);
        // The error text is compared with the app's own string resource, so the check holds in any
        // locale.
        assertEquals(financial.getString(R.string.error_phone_mobile_too_short), error(financial, R.id.phone_textinputlayout));
        assertNothingStarted(financial);
        // A1 still being empty in the backend, after assertNothingStarted has waited, shows that
        // nothing was sent for the failed attempt.
        assertEquals("", member(backend, last).get("A1").asText());
        ((EditText) financial.findViewById(R.id.phone_edittext)).setText("6615550123");
        // Ten digits now pass, and this click sends the financial details.
        click(financial, R.id.button);

        Activity message = Screens.next(financial);
        assertTrue(message instanceof RegistrationMessageActivity);
        // The toolbar title is formatted with the first name entered at the first step.
        assertEquals(message.getString(R.string.link_bank_card_invite_toolbar_title, "Jordan"), ((AppCompatActivity) message).getSupportActionBar().getTitle().toString());
        member = member(backend, last);
        assertEquals("100 Main St", member.get("A1").asText());
        assertEquals("Valencia", member.get("C").asText());
        assertEquals("CA", member.get("SA").asText());
        // The second entry of AR must carry RN Consumer Financial once the financial step has been
        // sent.
        assertEquals("Consumer Financial", member.get("AR").get(1).get("RN").asText());
        message.findViewById(R.id.button2).performClick();

        Activity dashboard = Screens.next(message);
        assertTrue(dashboard instanceof DashboardActivity);
        // Exactly one member was added over the whole flow.
        assertEquals(membersBefore + 1, backend.snapshot().get("members").size());
    }

    @Test
    public void aMistakeAtEachStepShowsItsErrorWithoutSending() throws Exception {
        StubBackend backend = Screens.backend();
        // Built straight from its intent with a null user, so the form is tested without going
        // through the login screen.
        Activity basicInfo = Robolectric.buildActivity(BasicInfoActivity.class, BasicInfoActivity.newIntent(RuntimeEnvironment.getApplication(), null)).setup().get();
        ((EditText) basicInfo.findViewById(R.id.first_name_edittext)).setText("Jo");
        ((EditText) basicInfo.findViewById(R.id.last_name_edittext)).setText("K");
        ((EditText) basicInfo.findViewById(R.id.zipcodetextinput_edittext)).setText("9135");
        // The two-letter first name passes while the one-letter last name and the four-digit zip
        // fail, so only those two layouts show errors.
        click(basicInfo, R.id.button);
        assertEquals(basicInfo.getString(R.string.error_name_too_short), error(basicInfo, R.id.last_name_textinputlayout));
        assertEquals(basicInfo.getString(R.string.zipcodetextinput_error_invalid_zip_code), error(basicInfo, R.id.zipcodetextinput_textinputlayout));
        // error maps an empty error to null, so this asserts that the first name field shows no
        // error text at all.
        assertNull(error(basicInfo, R.id.first_name_textinputlayout));
        assertNothingStarted(basicInfo);

        // Carries the values that earlier steps collect, so each later screen can be opened on its
        // own.
        User user = new User();
        user.setFirstName("Jordan");
        user.setLastName("Rivera");
        user.setZipCode("91355");
        Activity ssn = Robolectric.buildActivity(SsnActivity.class, SsnActivity.newIntent(RuntimeEnvironment.getApplication(), user)).setup().get();
        pickDate((FragmentActivity) ssn, 1990, 6, 4);
        ((EditText) ssn.findViewById(R.id.text_input_edittext)).setText("123");
        click(ssn, R.id.button);
        // Three digits fail with the generic error string, and the step must not move on.
        assertEquals(ssn.getString(R.string.error), error(ssn, R.id.text_input_layout));
        assertNothingStarted(ssn);

        // Month 7 here matches the July that the picker's zero-based 6 produced above.
        user.setSsnLast4("1234");
        user.setDobYear(1990);
        user.setDobMonth(7);
        user.setDobDay(4);
        // Counted now to show that a failed credentials step creates no member.
        int membersBefore = backend.snapshot().get("members").size();
        Activity credentials = Robolectric.buildActivity(LoginCredentialsActivity.class, LoginCredentialsActivity.newIntent(RuntimeEnvironment.getApplication(), user)).setup().get();
        ((EditText) credentials.findViewById(R.id.email_edittext)).setText("jordan.rivera@example.com");
        ((EditText) credentials.findViewById(R.id.newpasswordtextinput_edittext)).setText("sunnyday");
        ((CheckBox) credentials.findViewById(R.id.tos_pp_checkbox)).setChecked(true);
        click(credentials, R.id.button);
        // The password sunnyday lacks an uppercase letter and a digit, so those two rules turn red
        // while the lowercase rule turns green.
        assertEquals(credentials.getColor(R.color.red), ((TextView) credentials.findViewById(R.id.newpasswordtextinput_rule_uppercase)).getCurrentTextColor());
        assertEquals(credentials.getColor(R.color.red), ((TextView) credentials.findViewById(R.id.newpasswordtextinput_rule_number)).getCurrentTextColor());
        assertEquals(credentials.getColor(R.color.green), ((TextView) credentials.findViewById(R.id.newpasswordtextinput_rule_lowercase)).getCurrentTextColor());
        assertNothingStarted(credentials);
        // The member count is unchanged, so no registration request reached the backend.
        assertEquals(membersBefore, backend.snapshot().get("members").size());
    }

    @Test
    public void enterOnTheSsnWithoutADateOfBirthSendsNothing() throws Exception {
        Screens.backend();
        User user = new User();
        user.setFirstName("Jordan");
        user.setLastName("Rivera");
        user.setZipCode("91355");
        Activity ssn = Robolectric.buildActivity(SsnActivity.class, SsnActivity.newIntent(RuntimeEnvironment.getApplication(), user)).setup().get();
        EditText digits = ssn.findViewById(R.id.text_input_edittext);
        digits.setText("1234");
        // Enter on the digits field is a second way to submit; with no date of birth picked,
        // nothing may start.
        digits.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertNothingStarted(ssn);
    }

    @Test
    public void aScannedIdFillsTheBasicInfoForm() throws Exception {
        Screens.backend();
        CameraManager cameras = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        // Gives the app a camera, autofocus and the camera permission before the scan is opened
        // from the menu.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity basicInfo = Robolectric.buildActivity(BasicInfoActivity.class, BasicInfoActivity.newIntent(RuntimeEnvironment.getApplication(), null)).setup().get();

        // clickMenuItem must report the scan item as handled.
        assertTrue(shadowOf(basicInfo).clickMenuItem(R.id.action_scan_id));
        // peek leaves the intent queued; it is kept because receiveResult later matches the scan's
        // result to the request that was started with it.
        Intent instructionsIntent = shadowOf(basicInfo).peekNextStartedActivity();
        Activity instructions = Screens.next(basicInfo);
        assertTrue(instructions instanceof FeatureInstructionsActivity);
        assertEquals(instructions.getString(R.string.feature_instruction_camera_for_id_scan), ((TextView) instructions.findViewById(R.id.feature_text)).getText().toString());
        instructions.findViewById(R.id.button).performClick();
        // The instructions screen's button leads on to the scan screen.
        ScanIdActivity scan = (ScanIdActivity) Screens.next(instructions);

        Barcode barcode = new Barcode();
        barcode.driverLicense = new Barcode.DriverLicense();
        barcode.driverLicense.firstName = "Casey";
        barcode.driverLicense.lastName = "Nguyen";
        // A nine-digit zip; the form must end up with only its first five digits, 91355.
        barcode.driverLicense.addressZip = "913551234";
        barcode.driverLicense.birthDate = "03151985";
        SparseArray<Barcode> items = new SparseArray<>();
        items.put(1, barcode);
        // Feeds the detections straight to the detector's processor, as the camera would, with no
        // frames captured.
        processor(scan).receiveDetections(new Detector.Detections<>(items, new Frame.Metadata(), true));
        // One licence barcode is enough for the scan screen to finish with RESULT_OK.
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());

        // Delivers the scan's result code and intent to the basic info screen against the request
        // started from it.
        shadowOf(basicInfo).receiveResult(instructionsIntent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertEquals("Casey", ((EditText) basicInfo.findViewById(R.id.first_name_edittext)).getText().toString());
        assertEquals("Nguyen", ((EditText) basicInfo.findViewById(R.id.last_name_edittext)).getText().toString());
        assertEquals("91355", ((EditText) basicInfo.findViewById(R.id.zipcodetextinput_edittext)).getText().toString());
    }

    @Test
    public void aFinancialMemberAcceptsTheCardInviteOnlyWithTheTermsTicked() throws Exception {
        StubBackend backend = Screens.backend();
        Screens.signIn();
        // Sets the signed-in member's _gprOrdered flag to false in the backend, so the order made
        // below can be seen.
        backend.edit(db -> ((ObjectNode) member(db, "E", Screens.MEMBER_EMAIL)).put("_gprOrdered", false));
        // As the wallet opens it.
        Intent intent = RegistrationMessageActivity.newIntent(RuntimeEnvironment.getApplication(), RegistrationMessageActivity.TYPE_GPR_INVITE, true);
        Activity invite = Robolectric.buildActivity(RegistrationMessageActivity.class, intent).setup().get();
        // The type TYPE_GPR_INVITE selects the invite title.
        assertEquals(invite.getString(R.string.gpr_invite_title), ((TextView) invite.findViewById(R.id.title)).getText().toString());

        // Unticked, the click only shows a toast; nothing starts and _gprOrdered stays false.
        click(invite, R.id.button);
        assertEquals(invite.getString(R.string.gpr_invite_checkbox_not_checked), ShadowToast.getTextOfLatestToast());
        assertNothingStarted(invite);
        assertFalse(member(backend.snapshot(), "E", Screens.MEMBER_EMAIL).get("_gprOrdered").asBoolean());

        ((CheckBox) invite.findViewById(R.id.checkbox)).setChecked(true);
        // Ticked, the same click must order the card and open the confirmation screen.
        click(invite, R.id.button);
        Activity confirm = Screens.next(invite);
        assertEquals(confirm.getString(R.string.gpr_confirm_title), ((TextView) confirm.findViewById(R.id.title)).getText().toString());
        assertTrue(member(backend.snapshot(), "E", Screens.MEMBER_EMAIL).get("_gprOrdered").asBoolean());
        click(confirm, R.id.button);
        // The confirmation's button finishes it with RESULT_OK rather than opening another screen.
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void aMemberAskedToVerifyTheirIdentitySendsTheCipForm() throws Exception {
        StubBackend backend = Screens.backend();
        Screens.signIn();
        // The stored SSN4 value under _enc is read only so it can be compared after the send.
        String ssnBefore = member(backend.snapshot(), "E", Screens.MEMBER_EMAIL).path("_enc").path("SSN4").asText();
        // As the logged-in error handlers open it.
        Intent intent = FinancialRegistrationActivity.newIntent(RuntimeEnvironment.getApplication(), SessionManager.getInstance().getUser().getValue().data, true);
        Activity financial = Robolectric.buildActivity(FinancialRegistrationActivity.class, intent).setup().get();
        // Opened with the signed-in user's data and true, the screen must show the CIP title and
        // the member's first name already filled in.
        assertEquals(financial.getString(R.string.registration_cip_title), ((AppCompatActivity) financial).getSupportActionBar().getTitle().toString());
        assertEquals("Alex", ((EditText) financial.findViewById(R.id.first_name_edittext)).getText().toString());
        FinancialRegistrationFragment form = (FinancialRegistrationFragment) ((FragmentActivity) financial).getSupportFragmentManager()
                .findFragmentByTag(FinancialRegistrationFragment.TAG);
        // Waits for the opt-in answer and for a state to be preselected before the form is filled.
        Screens.waitUntil(() -> form.receivedPartnerHasOptInRequest && form.stateDropDown.getSelectedLookup() != null);
        // The dropdown text is compared literally, including its extra character and trailing
        // space.
        assertEquals("CA \uf107 ", form.stateDropDown.getText().toString());
        pickDate((FragmentActivity) financial, 1988, 3, 12);
        ((EditText) financial.findViewById(R.id.ssn_edittext)).setText("4321");
        ((CheckBox) financial.findViewById(R.id.sms_checkbox)).setChecked(true);
        ((CheckBox) financial.findViewById(R.id.accountholder_agreement_checkbox)).setChecked(true);
        click(financial, R.id.button);

        // This form finishes with RESULT_OK and starts no screen, unlike the registration flow.
        Screens.waitUntil(financial::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(financial).getResultCode());
        assertNull(shadowOf(financial).peekNextStartedActivity());
        JsonNode member = member(backend.snapshot(), "E", Screens.MEMBER_EMAIL);
        // A changed SSN4 shows the new digits were stored; A1 must read 120 Town Center Dr after
        // the send.
        assertFalse(member.get("_enc").get("SSN4").asText().equals(ssnBefore));
        assertEquals("120 Town Center Dr", member.get("A1").asText());
    }

    @Test
    public void aMemberWhoLeavesWhileTheCipFormIsSentGetsItsAnswerOnReturn() throws Exception {
        StubBackend backend = Screens.backend();
        Screens.signIn();
        Intent intent = FinancialRegistrationActivity.newIntent(RuntimeEnvironment.getApplication(), SessionManager.getInstance().getUser().getValue().data, true);
        ActivityController<FinancialRegistrationActivity> controller = Robolectric.buildActivity(FinancialRegistrationActivity.class, intent).setup();
        FinancialRegistrationActivity financial = controller.get();
        FinancialRegistrationFragment form = (FinancialRegistrationFragment) financial.getSupportFragmentManager()
                .findFragmentByTag(FinancialRegistrationFragment.TAG);
        // Same waits as in the CIP test above, so the form is complete before it is sent.
        Screens.waitUntil(() -> form.receivedPartnerHasOptInRequest && form.stateDropDown.getSelectedLookup() != null);
        pickDate(financial, 1988, 3, 12);
        ((EditText) financial.findViewById(R.id.ssn_edittext)).setText("4321");
        ((CheckBox) financial.findViewById(R.id.accountholder_agreement_checkbox)).setChecked(true);
        // Holding /Consumer/CIP keeps the answer back until the screen has been stopped.
        CountDownLatch cip = backend.hold("/Consumer/CIP");
        click(financial, R.id.button);

        // The answer is released while the screen is stopped; only after restart and resume must
        // it finish with RESULT_OK.
        controller.pause().stop();
        cip.countDown();
        controller.restart().resume();
        Screens.waitUntil(financial::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(financial).getResultCode());
    }

    /**
     * Clicks the inner button of a LoadingButton, because the id belongs to the wrapper view
     * rather than the clickable button.
     */
    private static void click(Activity activity, int loadingButtonId) {
        ((LoadingButton) activity.findViewById(loadingButtonId)).getButton().performClick();
    }

    private static void enterZip(Activity activity, String zip) throws InterruptedException {
        ZipCodeTextInput input = activity.findViewById(R.id.zipcodetextinput_textinputlayout);
        ((EditText) activity.findViewById(R.id.zipcodetextinput_edittext)).setText(zip);
        // Returns only after the ZipCodeTextInput has stored a validation response.
        Screens.waitUntil(() -> input.getMostRecentValidateZipResponse() != null);
    }

    /** Opens the date of birth picker, taps the day and OK, as a member would. */
    private static void pickDate(FragmentActivity activity, int year, int month, int day) throws InterruptedException {
        // The dialog fragment may be added after the click returns, so the helper waits for it
        // under its tag.
        activity.findViewById(R.id.dob_textview).performClick();
        Screens.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("DatePickerDialog") != null);
        DatePickerDialog picker = (DatePickerDialog) activity.getSupportFragmentManager().findFragmentByTag("DatePickerDialog");
        // Selects the day in the picker; month is zero-based.
        picker.onDayOfMonthSelected(year, month, day);
        // Pressing OK is what passes the date to the screen, and idling the main looper then runs
        // the resulting UI work.
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String error(Activity activity, int textInputLayoutId) {
        CharSequence error = ((TextInputLayout) activity.findViewById(textInputLayoutId)).getError();
        // Turns a null or empty error into null, so callers can use assertNull on a field with no
        // error.
        return error == null || error.length() == 0 ? null : error.toString();
    }

    /** Gives a request that should not have been sent time to come back, then checks the screen stayed. */
    private static void assertNothingStarted(Activity activity) throws InterruptedException {
        // Twenty rounds of idling the main looper and sleeping 25 ms give about 500 ms for any
        // stray answer to be handled.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Either a started activity or a finishing screen would mean the step went ahead.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    /** The registered member, found by the last name only this test used (the email is RSA-encrypted). */
    private static JsonNode member(StubBackend backend, String lastName) {
        return member(backend.snapshot(), "LN", lastName);
    }

    /**
     * Scans the members array comparing the named field as text; the first match wins, and no
     * match fails with the value as the message.
     */
    private static JsonNode member(JsonNode db, String field, String value) {
        for (JsonNode member : db.get("members")) {
            if (member.get(field).asText().equals(value)) return member;
        }
        throw new AssertionError(value);
    }

    /** The processor the scan screen gave its barcode detector, which the camera would feed. */
    @SuppressWarnings("unchecked")
    private static Detector.Processor<Barcode> processor(ScanIdActivity scan) throws Exception {
        // Reads the camera source's private detector field and then Detector's private processor
        // field; if either name differs, getDeclaredField throws NoSuchFieldException.
        Field detector = scan.cameraSource.getClass().getDeclaredField("detector");
        detector.setAccessible(true);
        Field processor = Detector.class.getDeclaredField("processor");
        processor.setAccessible(true);
        return (Detector.Processor<Barcode>) processor.get(detector.get(scan.cameraSource));
    }
}
