/*
 * Collects a user's name, date of birth, address, phone, SSN field and agreement consent, and
 * submits them either as a full application or as a CIP-only check, depending on performCipOnly.
 * onCreateView loads the state list and onResume asks whether the partner opt-in applies; both
 * first resolve the push installation ID, run the network call on the io scheduler and handle the
 * result on the main thread. Submitting is accepted only when every validator passes and the
 * opt-in answer has arrived. The form is then copied into the User, posted, and the reply handled
 * by one shared observer. That observer either finishes the activity, shows a retry dialog, or
 * opens the contact screen. The User and the mode travel in the fragment arguments, and an ID scan
 * result can replace the User.
 */
package com.valtavio.consumer.features.registration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.valtavio.consumer.R;
import com.valtavio.consumer.common.extensions.TaskExtensionsKt;
import com.valtavio.consumer.data.repos.WellnessAccountRepositoryKFunctionKt;
import com.valtavio.consumer.features.authentication.SessionManager;
import com.valtavio.consumer.features.help.ContactActivity;
import com.valtavio.consumer.features.help.ContactFragment;
import com.valtavio.consumer.features.merchants.online.RequestFunction;
import com.valtavio.consumer.features.pushnotifications.PushNotificationRegistrationHelper;
import com.valtavio.consumer.features.registration.models.FinancialRegistrationResponse;
import com.valtavio.consumer.features.registration.spicerequests.CheckPartnerOptInRequest;
import com.valtavio.consumer.features.registration.spicerequests.CipUserRequest;
import com.valtavio.consumer.features.registration.spicerequests.RegisterUserFinancialRequest;
import com.valtavio.consumer.features.shared.BaseFragment;
import com.valtavio.consumer.features.shared.FeatureInstructionsActivity;
import com.valtavio.consumer.features.shared.LookupAdapter;
import com.valtavio.consumer.features.shared.WebViewActivity;
import com.valtavio.consumer.features.shared.models.Lookup;
import com.valtavio.consumer.features.shared.models.LookupList;
import com.valtavio.consumer.features.shared.models.ZipCode;
import com.valtavio.consumer.features.shared.spicerequests.lookups.UsStatesGetRequest;
import com.valtavio.consumer.features.shared.views.generic.PfDropDown;
import com.valtavio.consumer.features.shared.views.loadingbutton.LoadingButton;
import com.valtavio.consumer.features.shared.views.textinputs.ZipCodeTextInput;
import com.valtavio.consumer.features.users.models.User;
import com.valtavio.consumer.networking.HttpHeadersPool;
import com.valtavio.consumer.networking.NetworkRequest;
import com.valtavio.consumer.networking.NetworkingExceptionUtils;
import com.valtavio.consumer.utilities.DateTimeUtils;
import com.valtavio.consumer.utilities.Environment;
import com.valtavio.consumer.utilities.LinkTouchMovementMethod;
import com.valtavio.consumer.utilities.TouchableSpan;
import com.valtavio.consumer.utilities.UiUtils;
import com.valtavio.consumer.utilities.Utils;
import com.valtavio.consumer.utilities.validators.AddressValidator;
import com.valtavio.consumer.utilities.validators.DateValidator;
import com.valtavio.consumer.utilities.validators.LengthValidator;
import com.valtavio.consumer.utilities.validators.PhoneNumberValidator;
import com.valtavio.consumer.utilities.validators.Validator;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.Objects;

import timber.log.Timber;

/**
 * Acts as the click listener for the date field and the submit button, the lookup listener for the
 * state dropdown, and the callback for the date picker, so all user input funnels through this one
 * class.
 */
public class FinancialRegistrationFragment
        extends BaseFragment
        implements View.OnClickListener, LookupAdapter.OnLookupClickListener, DatePickerDialog.OnDateSetListener {

    public static final String TAG = FinancialRegistrationFragment.class.getSimpleName();
    public static final String ARG_KEY_USER = "com.valtavio.consumer.user";
    /**
     * Arguments key for the mode flag; setPerformCipOnly writes it and onCreate reads it back, so
     * the mode survives the fragment being recreated.
     */
    public static final String ARG_KEY_PERFORM_CIP_ONLY = "com.valtavio.consumer.perform_cip_only";
    /**
     * Request code for the ID scan flow; onActivityResult acts only on results carrying this code.
     */
    public static final int REQUEST_ID_SCAN = 100;

    /**
     * Replaced by readUserFromBundle and filled from the form on submit; after onCreate it is
     * never null, because readUserFromBundle falls back to a blank User.
     */
    public User user;

    /**
     * Starts as an empty list so the dropdown and the zip observer have an object to work on
     * before the network list arrives; onSuccess in onCreateView swaps in the loaded list.
     */
    public LookupList states = new LookupList();
    /**
     * State derived from the last zip code answer; it is kept so a state list that loads later can
     * be preselected with it.
     */
    public Lookup zipCodeStateLookup;
    /**
     * Stays false until the opt-in check in onResume succeeds; onClick refuses to submit while it
     * is false.
     */
    public boolean receivedPartnerHasOptInRequest = false;
    public boolean partnerHasOptIn = false;
    /**
     * Set to true only when the user taps OK on the first-fail dialog; after that, the next
     * non-passing response goes to the contact screen instead of showing the dialog again.
     */
    public boolean userHasConfirmedAllInfo = false;
    public boolean performCipOnly = false;

    public TextInputLayout firstNameTextInputLayout;
    public EditText firstNameEditText;
    /**
     * Each validator returns an int code; the validate methods below treat 0 as valid and map
     * other codes to error messages.
     */
    public Validator firstNameValidator = new LengthValidator(2, 30);

    public TextInputLayout lastNameTextInputLayout;
    public EditText lastNameEditText;
    public Validator lastNameValidator = new LengthValidator(2, 30);

    public View dobContainer;
    public TextView dobTextView;
    public DateValidator dobValidator = new DateValidator(1900, 18);
    /**
     * Holds the chosen date with a month counted from 1; the picker callbacks convert to and from
     * the picker's zero-based month.
     */
    public DateTimeUtils.IntDate chosenDob = new DateTimeUtils.IntDate();

    public TextInputLayout addressTextInputLayout;
    public EditText addressEditText;
    public Validator addressValidator = new AddressValidator();

    public ZipCodeTextInput zipCodeTextInput;

    public View cityStateContainer;
    public TextInputLayout cityTextInputLayout;
    public EditText cityEditText;
    public Validator cityValidator = new LengthValidator(1, 30);
    public PfDropDown stateDropDown;

    public TextInputLayout phoneTextInputLayout;
    public EditText phoneEditText;
    public Validator phoneValidator = new PhoneNumberValidator();

    public TextInputLayout ssnTextInputLayout;
    public EditText ssnEditText;
    public Validator ssnValidator = new LengthValidator(4, 4);

    public CheckBox accountholderCheckbox;
    public CheckBox partnerOptInCheckbox;
    public CheckBox smsCheckbox;

    public LoadingButton button;

    /**
     * Cleared in onStop and disposed in onDestroy, so the state load and the opt-in check are
     * dropped when the fragment stops; onResume re-runs only the opt-in check.
     */
    public CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Kept apart from disposables so a submitted registration keeps running through onStop and is
     * cancelled only in onDestroy.
     */
    private final CompositeDisposable registrationDisposables = new CompositeDisposable();

    // @formatter:off
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final
                             Bundle savedInstanceState) {

        // We need to have a Push Notification Registration ID before we can load things like states
        Single<String> registrationIdSingle = TaskExtensionsKt.toDeferedSingle(PushNotificationRegistrationHelper.getUniqueInstallationId());
        // The request is built inside map so it runs once the installation ID is known, using that
        // ID for the authenticated headers; loadDataFromNetwork blocks, which is why the chain is
        // moved to the io scheduler below.
        Single<LookupList> lookupListSingle =
                registrationIdSingle.map(deviceGuid -> new UsStatesGetRequest(new NetworkRequest.Params(Environment.getInstance().getApiUrl(), HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(UsStatesGetRequest.HTTP_METHOD, deviceGuid))).loadDataFromNetwork());

        disposables.add(lookupListSingle
                .map(lookupList -> lookupList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableSingleObserver<LookupList>() {
                    @Override
                    public void onSuccess(LookupList lookupList) {
                        // An empty reply leaves the earlier list and dropdown contents in place
                        // rather than wiping them.
                        if (!lookupList.isEmpty()) {
                            // The dropdown and the zip observer both work through the states
                            // object. The new list is handed to the dropdown here so both refer to
                            // the same one, with the state of a zip answer that came before it.
                            lookupList.updateSelectedLookup(zipCodeStateLookup);
                            states = lookupList;
                            stateDropDown.setLookups(states);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are reported through handleNetworkStatus and logged; the
                        // dropdown keeps the empty starting list, so validateState will fail until
                        // a list loads.
                        handleNetworkStatus(NetworkingExceptionUtils.convertExceptionToNetworkStatus((Exception) e));
                        Timber.e(e);
                    }
                })
        );

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_registration_financial_registration, container, false);

        // The scan-ID menu is offered only when the device has at least one camera and it can
        // autofocus; otherwise onCreateOptionsMenu is never asked for.
        if ((Utils.getNumberOfCameras(requireActivity()) > 0) && Utils.cameraHasAutoFocus(requireActivity())) {
            setHasOptionsMenu(true);
        }

        firstNameTextInputLayout = view.findViewById(R.id.first_name_textinputlayout);
        firstNameEditText = view.findViewById(R.id.first_name_edittext);

        lastNameTextInputLayout = view.findViewById(R.id.last_name_textinputlayout);
        lastNameEditText = view.findViewById(R.id.last_name_edittext);

        dobContainer = view.findViewById(R.id.dob_container);
        dobTextView = view.findViewById(R.id.dob_textview);

        addressTextInputLayout = view.findViewById(R.id.address_textinputlayout);
        addressEditText = view.findViewById(R.id.address_edittext);

        zipCodeTextInput = view.findViewById(R.id.zipcodetextinput_textinputlayout);

        cityStateContainer = view.findViewById(R.id.city_state_container);
        cityTextInputLayout = view.findViewById(R.id.city_textinputlayout);
        cityEditText = view.findViewById(R.id.city_edittext);
        stateDropDown = view.findViewById(R.id.state_dropdown);

        phoneTextInputLayout = view.findViewById(R.id.phone_textinputlayout);
        phoneEditText = view.findViewById(R.id.phone_edittext);

        ssnTextInputLayout = view.findViewById(R.id.ssn_textinputlayout);
        ssnEditText = view.findViewById(R.id.ssn_edittext);

        accountholderCheckbox = view.findViewById(R.id.accountholder_agreement_checkbox);
        partnerOptInCheckbox = view.findViewById(R.id.partner_opt_in_checkbox);
        smsCheckbox = view.findViewById(R.id.sms_checkbox);

        button = view.findViewById(R.id.button);

        // Each zip code lookup result fills in city and state without overwriting what the user
        // already entered or picked.
        zipCodeTextInput.addZipCodeObserver(new DisposableObserver<ZipCode>() {
            @Override
            public void onNext(final @NonNull ZipCode zipCode) {
                // If user hasn't entered their own city or state, auto-fill with zip code data
                if (cityEditText.getText() == null || cityEditText.getText().toString().isEmpty()) {
                    cityEditText.setText(zipCode.getCity());
                }
                // The state is set only while the dropdown has no selection, so a state the user
                // picked is never replaced by a later zip code.
                if (stateDropDown.getSelectedLookup() == null) {
                    Lookup lookup = new Lookup(zipCode.getStateId(), zipCode.getState());
                    zipCodeStateLookup = lookup;
                    // Marks the selection on the current states list, which may still be the empty
                    // starting list; the stored zipCodeStateLookup lets a later loaded list pick
                    // it up.
                    states.updateSelectedLookup(lookup);
                    stateDropDown.showSelection();
                }
            }

            // Zip lookup errors and completion are ignored, so a failed lookup simply leaves city
            // and state for the user to fill in.
            @Override
            public void onError(final @NonNull Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });

        // Formats the number as it is typed, so the text later stored by user.setPhoneNumber
        // contains those separators.
        phoneEditText.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        stateDropDown.setPlaceHolder(getString(R.string.state_abbreviation));
        stateDropDown.setDisplayLookupValue(true);
        // Binds the dropdown to the starting list now; onSuccess rebinds it when the loaded list
        // arrives.
        stateDropDown.setLookups(states);
        stateDropDown.setLookupClickListener(this);

        // Runs after the views are looked up and the zip observer is attached, because it writes
        // into those views.
        updateViewsWithUserData();

        dobTextView.setOnClickListener(this);
        button.setOnClickListener(this);

        String linkString = getString(R.string.financial_registration_accountholder_agreement_link);
        String accountholderAgreement =  getString(R.string.financial_registration_accountholder_agreement, linkString);
        SpannableString spannableString = new SpannableString(accountholderAgreement);
        // Locates the link text inside the formatted agreement sentence so only that part becomes
        // tappable; for example, a sentence of 40 characters with a 12-character link at the end
        // gives start 28 and end 40. The link text must appear in the sentence, since indexOf
        // returns -1 otherwise.
        int linkStartIndex = spannableString.toString().indexOf(linkString);
        int linkEndIndex = linkStartIndex + linkString.length();

        TouchableSpan touchableSpan = new TouchableSpan(
                ContextCompat.getColor(requireActivity(), R.color.color_accent),
                ContextCompat.getColor(requireActivity(), R.color.color_accent_alpha26),
                ContextCompat.getColor(requireActivity(), R.color.background),
                ContextCompat.getColor(requireActivity(), R.color.background)
        ) {
            @Override
            public void onClick(View view) {
                // Opens the in-app web view for the agreement; the number passed selects which
                // page WebViewActivity shows.
                startActivity(WebViewActivity.newIntent(requireActivity(), 13));
            }

        };
        spannableString.setSpan(
                touchableSpan,
                linkStartIndex,
                linkEndIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        accountholderCheckbox.setText(spannableString);
        // Without this movement method the span inside the checkbox label would not receive taps.
        accountholderCheckbox.setMovementMethod(LinkTouchMovementMethod.getInstance());

        // CIP-only mode shows every field regardless of how much the User already holds.
        if (performCipOnly) {
            showAllViews();
        }
        return view;
    }
    // @formatter:on

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_scan_id, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_scan_id) {
            // Starts the scan flow for a result; onActivityResult reads the scanned User from the
            // returned extras.
            startActivityForResult(FeatureInstructionsActivity.newIntent(requireActivity(), 1), REQUEST_ID_SCAN);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Fragment fields are lost when the fragment is recreated, but the arguments bundle is
        // kept, so the User and the mode are restored from it here.
        readUserFromBundle(getArguments());
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey(ARG_KEY_PERFORM_CIP_ONLY)) {
            performCipOnly = arguments.getBoolean(ARG_KEY_PERFORM_CIP_ONLY);
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // The opt-in check is rebuilt on every resume, because onStop clears disposables and would
        // cancel any earlier check still in flight.
        Single<String> registrationIdSingle = TaskExtensionsKt.toDeferedSingle(PushNotificationRegistrationHelper.getUniqueInstallationId());

        // Check if we need to secondary opt in with our partner
        Single<Boolean> hasPartnerOptedInSingle = registrationIdSingle.flatMap(deviceGuid -> (Single<CheckPartnerOptInRequest>) new SsnFragmentExternalSyntheticLambda0(this).apply(deviceGuid)).map(CheckPartnerOptInRequest::loadDataFromNetwork);

        disposables.add(hasPartnerOptedInSingle
                .map(checkVerificationResponse -> checkVerificationResponse)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableSingleObserver<Boolean>() {

                    @Override public void onSuccess(final @NonNull Boolean hasOptedInWithPartner) {
                        receivedPartnerHasOptInRequest = true;
                        partnerHasOptIn = hasOptedInWithPartner;
                        // Shows the partner checkbox only when the server says the partner opt-in
                        // applies.
                        updatePartnerOptInViews();
                    }

                    // On failure receivedPartnerHasOptInRequest stays false, so submitting stays
                    // blocked until a later resume gets an answer.
                    @Override public void onError(final @NonNull Throwable e) {
                        handleNetworkStatus(NetworkingExceptionUtils.convertExceptionToNetworkStatus((Exception) e));
                        UiUtils.showToast(requireActivity(), "Error getting Partner opt-in info");
                        Timber.e(e);
                    }

                })
        );
    }

    @Override
    public void onStop() {
        // clear, unlike dispose, leaves the container usable for the subscriptions added again in
        // onResume.
        disposables.clear();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // dispose makes both containers refuse any later additions, which is fine because the
        // fragment is finished with them.
        disposables.dispose();
        registrationDisposables.dispose();
        super.onDestroy();
    }

    @Override
    public void onDateSet(final DatePickerDialog datePickerDialog, final int year, final int month, final int dayOfMonth) {
        chosenDob.year = year;
        // The picker reports months from 0, so a January pick arrives as 0 and is stored as 1.
        chosenDob.month = month + 1; // must add 1 because our calendar params start at 1 not 0
        chosenDob.day = dayOfMonth;
        setDobText(chosenDob);
    }

    @Override
    public void onClick(final View v) {

        if (v == dobTextView) {
            DatePickerDialog datePickerDialog;

            // Reopens the picker on the previously chosen date when one is set; the month is
            // turned back to zero-based, so a stored 1 opens January.
            if (chosenDob.year >= 1 && (chosenDob.month >= 1 || chosenDob.day >= 1)) {
                datePickerDialog = DatePickerDialog.newInstance(this, chosenDob.year, chosenDob.month - 1, chosenDob.day);
            } else {
                datePickerDialog = DatePickerDialog.newInstance(this);
            }

            // Closing the dialog on pause keeps a stale picker from outliving the screen; the
            // maximum date is taken from DateTimeUtils so later birth dates cannot be picked.
            datePickerDialog.dismissOnPause(true);
            datePickerDialog.showYearPickerFirst(true);
            datePickerDialog.setMaxDate(DateTimeUtils.createCalendarOfThisDay18YearsAgo());
            datePickerDialog.show(requireActivity().getSupportFragmentManager(), "DatePickerDialog");
        } else if (v == button.getButton()) {

            // Every validator runs even when an earlier one fails, so all field errors appear at
            // once.
            if (isAllDataValid()) {
                // If all is is valid, rebuild the Object model from the UI data
                if (receivedPartnerHasOptInRequest) {

                    user.setFirstName(firstNameEditText.getText().toString());
                    user.setLastName(lastNameEditText.getText().toString());

                    user.setDobYear(chosenDob.year);
                    user.setDobMonth(chosenDob.month);
                    user.setDobDay(chosenDob.day);

                    user.setAddressLine1(addressEditText.getText().toString());
                    // The zip text is required to be non-null here; its validator has already
                    // passed in isAllDataValid.
                    user.setZipCode(Objects.requireNonNull(zipCodeTextInput.getText()).toString());
                    user.setCity(cityEditText.getText().toString());
                    // Reads the selection from the states list that validateState has just
                    // checked, taking the id, name and short value from the same lookup.
                    user.setStateId(states.getSelectedLookup().getId());
                    user.setState(states.getSelectedLookup().getName());
                    user.setStateAbbreviation(states.getSelectedLookup().getValue());

                    user.setPhoneNumber(phoneEditText.getText().toString());

                    user.setSsnLast4(ssnEditText.getText().toString());

                    user.setReceiveSms(smsCheckbox.isChecked());

                    user.setOptInWithPartner(partnerOptInCheckbox.isChecked());

                    // CIP-only mode posts to Consumer/CIP, and the normal flow posts the application
                    // to Consumer/Application. Both run only once the installation ID has
                    // resolved.
                    if (performCipOnly) {
                        User userToRegister = user;
                        // The loading state is cleared in both callbacks of the shared observer,
                        // on success or on error.
                        button.showLoading(true);

                        // Must wrap in a deferred task so it's executed when we subscribe to it.
                        Single<String> registrationId = TaskExtensionsKt.toDeferedSingle(PushNotificationRegistrationHelper.getUniqueInstallationId());
                        // RequestFunction maps the installation ID and user to a request, cast
                        // here to CipUserRequest; its blocking loadDataFromNetwork runs on the io
                        // scheduler set below.
                        Single<FinancialRegistrationResponse> registerFinancialUser = registrationId.flatMap(new RequestFunction(this, userToRegister)).map(request -> ((CipUserRequest) request).loadDataFromNetwork());


                        registrationDisposables.add(registerFinancialUser
                                .map(financialRegistrationResponse -> financialRegistrationResponse)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeWith(newRegisterFinancialUserObserver())
                        );
                    } else {
                        User userToRegister = user;
                        button.showLoading(true);

                        // Must wrap in a deferred task so it's executed when we subscribe to it.
                        Single<String> registrationId = TaskExtensionsKt.toDeferedSingle(PushNotificationRegistrationHelper.getUniqueInstallationId());
                        // Same shape as the CIP-only branch, but the request comes from the
                        // wellness repository function and is a RegisterUserFinancialRequest.
                        Single<FinancialRegistrationResponse> registerWellness = registrationId.flatMap(WellnessAccountRepositoryKFunctionKt.FinancialRegistrationFragmentFunction(this, userToRegister)).map(RegisterUserFinancialRequest::loadDataFromNetwork);

                        registrationDisposables.add(registerWellness
                                .map(financialRegistrationResponse -> financialRegistrationResponse)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeWith(newRegisterFinancialUserObserver())
                        );
                    }
                } else {
                    // The tap is dropped silently for the user, with only a log line; they must
                    // tap again once the opt-in answer has arrived.
                    Timber.e("haven't received partner opt-in info yet");
                }
            }
        }
    }

    /**
     * Both registration paths (CIP-only and wellness) pass results to this one shared observer. Its
     * callbacks read performCipOnly and userHasConfirmedAllInfo when the response arrives, not
     * when the request was made.
     */
    public final DisposableSingleObserver<FinancialRegistrationResponse> registerFinancialUserSubscriber =
            new DisposableSingleObserver<FinancialRegistrationResponse>() {

                @Override
                public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                    button.showLoading(false);
                    handleNetworkStatus(NetworkingExceptionUtils.convertExceptionToNetworkStatus((Exception) e));
                    // A service-unavailable error only reports the network status; any other error
                    // also sends the user to the contact screen with the CIP-fail type, and the
                    // activity stays open.
                    if (!NetworkingExceptionUtils.exceptionDueToServiceUnavailable((Exception) e)) {
                        startActivity(ContactActivity.newIntent(requireActivity(), ContactFragment.Type.TYPE_CIP_FAIL));
                    }
                    Timber.e(e);
                }

                @Override
                public void onSuccess(@io.reactivex.annotations.NonNull FinancialRegistrationResponse response) {
                    button.showLoading(false);

                    String message = response.getMessage();
                    // Only the exact messages "Passed" and "Skipped" count as success; any other
                    // message, including a differently cased one, takes the failure branch.
                    boolean isPassedOrSkipped =
                            message.equals("Passed") ||
                                    message.equals("Skipped");
                    // Example: the first non-passing reply shows the dialog; after the user taps
                    // OK, a second non-passing reply opens the contact screen and finishes the
                    // activity. If the dialog is dismissed without OK, the next failure shows it
                    // again.
                    boolean userReachedMaxUpvRetries = userHasConfirmedAllInfo;
                    if (isPassedOrSkipped) {
                        SessionManager.getInstance().updateCardType(2);
                        // User has passed or skipped CiP
                        if (performCipOnly) {
                            // In CIP-only mode the caller gets RESULT_OK before finish; the full
                            // flow instead opens the registration message screen.
                            requireActivity().setResult(Activity.RESULT_OK);
                        } else {
                            startActivity(RegistrationMessageActivity.newIntent(requireActivity(), 1));
                        }

                        requireActivity().finish();
                    } else {
                        // Failed, soft failed or any unknown result
                        if (userReachedMaxUpvRetries) {
                            startActivity(ContactActivity.newIntent(requireActivity(), ContactFragment.Type.TYPE_CIP_FAIL));
                            requireActivity().finish();
                        } else {
                            showFirstFailDialog();
                        }
                    }
                }
            };

    /**
     * Wraps the shared registerFinancialUserSubscriber so it is never subscribed directly; each
     * request gets its own disposable, and both paths still use the same handling.
     */
    private DisposableSingleObserver<FinancialRegistrationResponse> newRegisterFinancialUserObserver() {
        return new DisposableSingleObserver<FinancialRegistrationResponse>() {
            @Override
            public void onSuccess(@io.reactivex.annotations.NonNull FinancialRegistrationResponse response) {
                registerFinancialUserSubscriber.onSuccess(response);
            }

            @Override
            public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                registerFinancialUserSubscriber.onError(e);
            }
        };
    }

    /**
     * Does nothing before the opt-in answer arrives, so the checkbox keeps the visibility set by
     * the layout until then.
     */
    public void updatePartnerOptInViews() {
        if (receivedPartnerHasOptInRequest) {
            if (partnerHasOptIn) {
                partnerOptInCheckbox.setVisibility(View.VISIBLE);
            } else {
                partnerOptInCheckbox.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Both setters run before the fragment is added, so their values land in a new arguments
     * bundle that the framework keeps across recreation.
     */
    public static FinancialRegistrationFragment newInstance(final User user, final boolean performCipOnly) {
        FinancialRegistrationFragment fragment = new FinancialRegistrationFragment();
        fragment.setUser(user);
        fragment.setPerformCipOnly(performCipOnly);
        return fragment;
    }

    /**
     * Reuses an existing arguments bundle by writing into it, and attaches a new one only when
     * none exists, so setUser and setPerformCipOnly can be called in either order without losing
     * each other's key.
     */
    public void setUser(final User user) {
        this.user = user;

        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }

        bundle.putParcelable(ARG_KEY_USER, this.user);

        if (getArguments() == null) {
            this.setArguments(bundle);
        }
    }

    public void setPerformCipOnly(final boolean performCipOnly) {
        this.performCipOnly = performCipOnly;

        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }

        bundle.putBoolean(ARG_KEY_PERFORM_CIP_ONLY, performCipOnly);

        if (getArguments() == null) {
            this.setArguments(bundle);
        }
    }

    /**
     * Replaces the user only when the bundle carries ARG_KEY_USER, so scan results without that
     * key keep the current user; a null user then becomes a blank User.
     */
    public final void readUserFromBundle(final Bundle bundle) {
        if (bundle != null && bundle.containsKey(ARG_KEY_USER)) {
            user = bundle.getParcelable(ARG_KEY_USER);
        }

        if (user == null) {
            user = new User();
        }
    }

    /**
     * Copies the User into the form; the date is taken only when month, day and year are all above
     * 0, and a missing part shows every field so it can be entered.
     */
    public void updateViewsWithUserData() {
        firstNameEditText.setText(user.getFirstName());
        lastNameEditText.setText(user.getLastName());

        if (user.getDobMonth() > 0 && user.getDobDay() > 0 && user.getDobYear() > 0) {
            chosenDob.month = user.getDobMonth();
            chosenDob.day = user.getDobDay();
            chosenDob.year = user.getDobYear();
            setDobText(chosenDob);
        } else {
            // We will be asking for this data, so make all views visible
            showAllViews();
        }

        addressEditText.setText(user.getAddressLine1());
        cityEditText.setText(user.getCity());

        // An empty zip code is not written into the zip input, so the field keeps whatever it
        // already shows.
        if (!TextUtils.isEmpty(user.getZipCode())) {
            zipCodeTextInput.setText(user.getZipCode());
        }

        phoneEditText.setText(user.getPhoneNumber());
        ssnEditText.setText(user.getSsnLast4());
    }

    /**
     * Address and phone fields are not touched here, so they keep the visibility set by the
     * layout.
     */
    public void showAllViews() {
        firstNameTextInputLayout.setVisibility(View.VISIBLE);
        lastNameTextInputLayout.setVisibility(View.VISIBLE);
        dobContainer.setVisibility(View.VISIBLE);
        zipCodeTextInput.setVisibility(View.VISIBLE);
        cityStateContainer.setVisibility(View.VISIBLE);
        ssnTextInputLayout.setVisibility(View.VISIBLE);
    }

    public final void setDobText(final DateTimeUtils.IntDate dob) {
        // The date string takes month, day, year in that order; the colour switch marks the field
        // as filled rather than as a placeholder.
        dobTextView.setText(getString(R.string.date, dob.month, dob.day, dob.year));
        dobTextView.setTextColor(ContextCompat.getColor(requireActivity(), R.color.text_on_dark));
    }

    @Override
    public void onLookupClick(final Lookup clickedLookup) {
        // The selection lives on the states list, which validateState and onClick read, so the
        // dropdown only displays it.
        states.updateSelectedLookup(clickedLookup);
        stateDropDown.dismissDropDown();
        stateDropDown.showSelection();
    }

    // Validation methods return 0 when the input is valid
    public boolean isAllDataValid() {
        // Counts failing checks; the result is true only when the count stays 0.
        int invalidityCount = 0;

        if (validateFirstName() != 0) {
            invalidityCount++;
        }

        if (validateLastName() != 0) {
            invalidityCount++;
        }

        if (validateDob() != 0) {
            invalidityCount++;
        }

        if (validateAddressLine1() != 0) {
            invalidityCount++;
        }

        if (zipCodeTextInput.validate() != 0) {
            invalidityCount++;
        }

        if (validateCity() != 0) {
            invalidityCount++;
        }

        if (validateState() != 0) {
            invalidityCount++;
        }

        if (validatePhone() != 0) {
            invalidityCount++;
        }

        if (validateSsn() != 0) {
            invalidityCount++;
        }

        if (validateAccountholderCheckbox() != 0) {
            invalidityCount++;
        }

        return invalidityCount < 1;
    }

    public int validateFirstName() {
        // Code 1 is shown as a too-short name, 0 clears the error, and any other code gets the
        // generic error text.
        int validityFlag = firstNameValidator.validate(firstNameEditText.getText().toString());
        switch (validityFlag) {
            case 1:
                firstNameTextInputLayout.setError(getString(R.string.error_name_too_short));
                break;
            case 0:
                firstNameTextInputLayout.setError(null);
                break;
            default:
                firstNameTextInputLayout.setError(getString(R.string.shared_error_generic_title) + " " + getString(R.string.shared_error_generic_message));
        }
        return validityFlag;
    }

    public int validateLastName() {
        int validityFlag = lastNameValidator.validate(lastNameEditText.getText().toString());
        switch (validityFlag) {
            case 1:
                lastNameTextInputLayout.setError(getString(R.string.error_name_too_short));
                break;
            case 0:
                lastNameTextInputLayout.setError(null);
                break;
            default:
                lastNameTextInputLayout.setError(getString(R.string.shared_error_generic_title) + " " + getString(R.string.shared_error_generic_message));
        }
        return validityFlag;
    }

    public int validateDob() {
        // The stored one-based month is converted back to zero-based for the validator, matching
        // what the picker uses.
        int validityFlag = dobValidator.validate(chosenDob.year, chosenDob.month - 1, chosenDob.day);
        switch (validityFlag) {
            case 0:
                break;
            // Codes 4 and 5 are the only date failures with their own messages; the date is a
            // plain TextView, so errors are toasts rather than field errors.
            case 4:
                UiUtils.showToast(requireActivity(), getString(R.string.error_dob_too_recent));
                break;
            case 5:
                UiUtils.showToast(requireActivity(), getString(R.string.error_dob_too_old));
                break;
            default:
                UiUtils.showToast(requireActivity(), getString(R.string.shared_error_generic_title) + " " + getString(R.string.shared_error_generic_message));
        }

        return validityFlag;
    }

    public int validateAddressLine1() {
        int validityFlag = addressValidator.validate(addressEditText.getText().toString());
        switch (validityFlag) {
            case 1:
            // Codes 1 and 3 both show the same invalid-address message.
            case 3:
                addressTextInputLayout.setError(getString(R.string.error_address_invalid));
                break;
            case 0:
                addressTextInputLayout.setError(null);
                break;
            default:
                addressTextInputLayout.setError(getString(R.string.shared_error_generic_title) + " " + getString(R.string.shared_error_generic_message));
        }
        return validityFlag;
    }

    public int validateCity() {
        int validityFlag = cityValidator.validate(cityEditText.getText().toString());
        switch (validityFlag) {
            case 1:
                cityTextInputLayout.setError(getString(R.string.error_city_too_short));
                break;
            case 0:
                cityTextInputLayout.setError(null);
                break;
            default:
                cityTextInputLayout.setError(getString(R.string.shared_error_generic_title) + " " + getString(R.string.shared_error_generic_message));
        }
        return validityFlag;
    }

    public int validateState() {
        // Valid only when the dropdown's selection is one of the loaded states, so a selection
        // from the empty starting list fails; 3 is returned as the failure code.
        if (states.contains(stateDropDown.getSelectedLookup())) {
            return 0;
        }
        UiUtils.showToast(requireActivity(), getString(R.string.error_state_not_chosen));
        return 3;
    }

    public int validatePhone() {
        int validityFlag = phoneValidator.validate(phoneEditText.getText().toString());
        switch (validityFlag) {
            case 1:
                phoneTextInputLayout.setError(getString(R.string.error_phone_mobile_too_short));
                break;
            case 0:
                phoneTextInputLayout.setError(null);
                break;
            default:
                phoneTextInputLayout.setError(getString(R.string.shared_error_generic_title) + " " + getString(R.string.shared_error_generic_message));
        }
        return validityFlag;
    }

    public int validateSsn() {
        // The validator is made with bounds 4 and 4, and code 1 shows the plain error string on
        // the field.
        int validityFlag = ssnValidator.validate(ssnEditText.getText().toString());
        switch (validityFlag) {
            case 1:
                ssnTextInputLayout.setError(getString(R.string.error));
                break;
            case 0:
                ssnTextInputLayout.setError(null);
                break;
            default:
                ssnTextInputLayout.setError(getString(R.string.shared_error_generic_title) + " " + getString(R.string.shared_error_generic_message));
        }
        return validityFlag;
    }

    public int validateAccountholderCheckbox() {
        int validityFlag = 0;
        if (!accountholderCheckbox.isChecked()) {
            // Returns 3 for an unchecked agreement, which isAllDataValid counts like any other
            // non-zero code.
            validityFlag = 3;
            UiUtils.showToast(requireActivity(), getString(R.string.financial_registration_accountholder_agreement_error));
        }
        return validityFlag;
    }

    public void showFirstFailDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(R.string.financial_registration_error_cip_first_fail_title);
        builder.setMessage(R.string.financial_registration_error_cip_first_fail_message);
        // Only the OK button sets the flag; the flag is never reset afterwards, and it is not
        // stored in the arguments, so recreating the fragment starts it at false again.
        builder.setPositiveButton(R.string.ok, (dialog, which) -> userHasConfirmedAllInfo = true);
        builder.show();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes and cancelled scans are ignored; on success the returned extras may
        // replace the user, and the form is refilled from it.
        if (requestCode == REQUEST_ID_SCAN && resultCode == Activity.RESULT_OK) {
            readUserFromBundle(data.getExtras());
            updateViewsWithUserData();
        }
    }

}
