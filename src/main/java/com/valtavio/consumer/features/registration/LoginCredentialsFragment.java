/*
 * Collects a new account's email, password and consent choices, then runs three network calls in a
 * chain when the button is pressed. The first is an email availability check. The second is a
 * registration call whose response gives the session its CSRF data. The third is a login that
 * signs the session in and opens the financial registration screen. Each call first gets the push
 * notification installation id as a Single and chains its request onto it, runs on the IO
 * scheduler and delivers to the main thread. The User being built is kept in the fragment
 * arguments, and each request's observer sits in one CompositeDisposable that is cleared in onStop
 * and disposed in onDestroy.
 */
package com.valtavio.consumer.features.registration;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.valtavio.consumer.R;
import com.valtavio.consumer.common.extensions.TaskExtensionsKt;
import com.valtavio.consumer.data.repos.FeaturesRepositoryKExternalSyntheticLambda12;
import com.valtavio.consumer.data.repos.FeaturesRepositoryKExternalSyntheticLambda18;
import com.valtavio.consumer.data.repos.FeaturesRepositoryKExternalSyntheticLambda19;
import com.valtavio.consumer.data.repos.FeaturesRepositoryKExternalSyntheticLambda23;
import com.valtavio.consumer.features.authentication.SessionManager;
import com.valtavio.consumer.features.authentication.models.CsrfTokenResponse;
import com.valtavio.consumer.features.authentication.models.LoginResponse;
import com.valtavio.consumer.features.pushnotifications.PushNotificationRegistrationHelper;
import com.valtavio.consumer.features.shared.BaseFragment;
import com.valtavio.consumer.features.shared.spicerequests.ValidateEmailRequest;
import com.valtavio.consumer.features.shared.views.loadingbutton.LoadingButton;
import com.valtavio.consumer.features.shared.views.textinputs.NewPasswordTextInput;
import com.valtavio.consumer.features.users.RequestFactories;
import com.valtavio.consumer.features.users.models.User;
import com.valtavio.consumer.networking.NetworkingExceptionUtils;
import com.valtavio.consumer.utilities.LinkTouchMovementMethod;
import com.valtavio.consumer.utilities.RsaEncryptor;
import com.valtavio.consumer.utilities.UiUtils;
import com.valtavio.consumer.utilities.Utils;
import com.valtavio.consumer.utilities.rxjava.RetryWithDelayExternalSyntheticLambda0;
import com.valtavio.consumer.utilities.validators.EmailValidator;
import com.valtavio.consumer.utilities.validators.Validator;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import timber.log.Timber;

public class LoginCredentialsFragment extends BaseFragment implements View.OnClickListener {

  public static final String TAG = "FinancialRegistrationFragment";

  /**
   * Key under which setUser stores the User in the arguments bundle and onCreate reads it back.
   */
  public static final String ARG_KEY_USER =
      "user";

  public TextInputLayout emailTextInputLayout;
  public EditText emailEditText;
  public NewPasswordTextInput newPasswordTextInput;
  public CheckBox tosPpCheckbox;
  public CheckBox marketingEmailCheckbox;
  public LoadingButton button;

  // Member Variables
  public User user;

  // Validators
  public Validator emailValidator = new EmailValidator();
  /**
   * Holds the observer of each request started from onClick. clear in onStop cancels them but
   * leaves the container usable for the next click. dispose in onDestroy also makes any later
   * addition be disposed at once.
   */
  public CompositeDisposable disposables = new CompositeDisposable();

  // Constructors
  public static LoginCredentialsFragment newInstance(User currentUser) {
    // Goes through setUser rather than a constructor argument so the User lands in the arguments
    // bundle, which the framework keeps when it recreates the fragment.
    LoginCredentialsFragment fragment = new LoginCredentialsFragment();
    fragment.setUser(currentUser);
    return fragment;
  }

  // Checks to determine if the user data is valid
  public boolean isAllDataValid() {

    // All three validators run without short-circuiting, so each field shows its own error in one
    // pass, and each nonzero result adds one. For example, a bad email plus an unchecked box gives
    // errorCount 2, so the method returns false.
    int errorCount = validateEmail() != 0 ? 1 : 0;
    errorCount = newPasswordTextInput.validate() != 0 ? errorCount + 1 : errorCount;
    errorCount = validateTosPpCheckbox() != 0 ? errorCount + 1 : errorCount;

    return errorCount < 1;
  }

  @Override
  public void onClick(View v) {
    // Only the submit button's inner view is handled. The loading state is shown before validation
    // and hidden again when validation fails, when a response is rejected, or when a request
    // reports an error.
    if (v == button.getButton()) {
      button.showLoading(true);
      if (isAllDataValid()) {
        final String email = emailEditText.getText().toString();
        // The installation id is fetched again before each of the three requests, and each request
        // is chained onto it with flatMap.
        Single oneSignalId = TaskExtensionsKt.toDeferedSingle(PushNotificationRegistrationHelper.getUniqueInstallationId());
        // RequestFactories builds the validation request from the email and the fixed argument 9.
        // The value that reaches onSuccess is cast to ValidateEmailRequest.Response.
        Single validateEmailResponse = oneSignalId.flatMap(new RequestFactories(email, 9))
                .map(FeaturesRepositoryKExternalSyntheticLambda12.LOGIN_CREDENTIALS_FRAGMENT);

        DisposableSingleObserver validateEmailObserver = new DisposableSingleObserver() {
                  @Override
                  public void onSuccess(Object value) {
                    ValidateEmailRequest.Response emailResponse = (ValidateEmailRequest.Response) value;
                    // Branch order matters: userExists is checked first, so an address with an
                    // existing account is rejected even if success is also set. Otherwise either
                    // signUpEmailExists or success lets registration go ahead.
                    if (emailResponse.userExists) {
                      button.showLoading(false);
                      emailTextInputLayout.setError(getString(R.string.error_email_already_exists));
                    } else if (emailResponse.signUpEmailExists || emailResponse.success) {
                      emailTextInputLayout.setError(null);

                      // The stored flag is the inverse of the marketing box, so leaving it
                      // unchecked marks the user as unsubscribed.
                      user.setUnsubscribeFromEmails(!marketingEmailCheckbox.isChecked());
                      try {
                        // Email and password are put on the User only after encryption with the
                        // embedded public key. If encryption throws, control jumps to the catch
                        // below and no registration request is subscribed.
                        user.setEmail(RsaEncryptor.encryptStringWithPublicKey(emailEditText.getText().toString(), "-----BEGIN PUBLIC KEY-----MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuoIAjFHBF2J4fQf3Kef3EVnKSRZ+NN83hdU3ZsfnqwaEuVFe8mEaYD0EK9KHsjZi9UHx8mJwIWfyQGJuMGi5wAbfHKAhylo0AOQGJ00OPP+rz3Am83Pjx98hpLcH/j9NPHXIQFxqzBoivh66gRZKlg3L/0LVqYbVOAvOYFJDoKQMFUygjZLx7lNmerYX87Af8JrYmPXdBso8oWheezGitXdd2MjqkRlLvC8LisFqFEIhDg5hE46vUJanBunBmZ/G0oGB29bwUOdMabofxZJQVhJSaqlmCtO6hm3b2MRoEjn7c4ySvwdIDqR3jXniZWyeOG/RB5gwphyTkLjgdgKqBwIDAQAB-----END PUBLIC KEY-----"));
                        user.setPassword(RsaEncryptor.encryptStringWithPublicKey(newPasswordTextInput.getText().toString(), "-----BEGIN PUBLIC KEY-----MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuoIAjFHBF2J4fQf3Kef3EVnKSRZ+NN83hdU3ZsfnqwaEuVFe8mEaYD0EK9KHsjZi9UHx8mJwIWfyQGJuMGi5wAbfHKAhylo0AOQGJ00OPP+rz3Am83Pjx98hpLcH/j9NPHXIQFxqzBoivh66gRZKlg3L/0LVqYbVOAvOYFJDoKQMFUygjZLx7lNmerYX87Af8JrYmPXdBso8oWheezGitXdd2MjqkRlLvC8LisFqFEIhDg5hE46vUJanBunBmZ/G0oGB29bwUOdMabofxZJQVhJSaqlmCtO6hm3b2MRoEjn7c4ySvwdIDqR3jXniZWyeOG/RB5gwphyTkLjgdgKqBwIDAQAB-----END PUBLIC KEY-----"));
                        Single uniqueInstallationId = TaskExtensionsKt.toDeferedSingle(PushNotificationRegistrationHelper.getUniqueInstallationId());
                        // Registration is chained onto a fresh installation id, and its result
                        // reaches registerObserver, where it is cast to CsrfTokenResponse.
                        Single registerResponse = uniqueInstallationId
                                .flatMap(FeaturesRepositoryKExternalSyntheticLambda23.LOGIN_CREDENTIALS_FRAGMENT)
                                .map(FeaturesRepositoryKExternalSyntheticLambda18.LOGIN_CREDENTIALS_FRAGMENT);

                        DisposableSingleObserver registerObserver = new DisposableSingleObserver() {
                                  @Override
                                  public void onError(Throwable throwable) {
                                    // The failure is mapped to a network status for the inherited
                                    // handleNetworkStatus, logged, the spinner is stopped, and a
                                    // toast of the generic title plus message is shown. The same
                                    // four steps appear in each onError of this chain.
                                    handleNetworkStatus(NetworkingExceptionUtils.convertExceptionToNetworkStatus((Exception)throwable));
                                    Timber.e(throwable);
                                    button.showLoading(false);
                                    UiUtils.showToast(
                                            requireActivity(),
                                            getString(R.string.shared_error_generic_title) + " " + getString(R.string.shared_error_generic_message)
                                    );;
                                  }

                                  @Override
                                  public void onSuccess(Object value) {
                                    CsrfTokenResponse response = (CsrfTokenResponse) value;
                                    button.showLoading(false);
                                    // The session takes the CSRF data from the registration
                                    // response before the login request below is built and
                                    // subscribed, so login always follows a completed
                                    // registration.
                                    SessionManager.getInstance().extractDataFromCsrfTokenResponse(response);
                                    // Captured as final so the nested login observer can set the
                                    // GUID on the same User that is then passed to the next
                                    // activity.
                                    final User currentUser = user;
                                    Single uniqueInstallationId = TaskExtensionsKt.toDeferedSingle(PushNotificationRegistrationHelper.getUniqueInstallationId());
                                    Single loginResponse = uniqueInstallationId
                                            .flatMap(new RetryWithDelayExternalSyntheticLambda0(currentUser))
                                            .map(FeaturesRepositoryKExternalSyntheticLambda19.LOGIN_CREDENTIALS_FRAGMENT);

                                    DisposableSingleObserver loginObserver = new DisposableSingleObserver() {
                                              @Override
                                              public void onError(Throwable throwable) {
                                                handleNetworkStatus(NetworkingExceptionUtils.convertExceptionToNetworkStatus((Exception)throwable));
                                                Timber.e(throwable);
                                                button.showLoading(false);
                                                UiUtils.showToast(
                                                        requireActivity(),
                                                        getString(R.string.shared_error_generic_title) + " " + getString(R.string.shared_error_generic_message)
                                                );;
                                              }

                                              @Override
                                              public void onSuccess(Object value) {
                                                LoginResponse loginResponse = (LoginResponse) value;
                                                SessionManager.getInstance().signIn(loginResponse);
                                                // The server-assigned GUID is copied onto the local
                                                // User before it is handed to
                                                // FinancialRegistrationActivity. The host activity
                                                // is then finished so back navigation does not
                                                // return to this form.
                                                currentUser.setGuid(loginResponse.getUser().getGuid());
                                                startActivity(FinancialRegistrationActivity.newIntent(requireActivity(), currentUser));
                                                requireActivity().finish();
                                              }
                                            };
                                    // Subscribing on io and observing on the main thread lets the
                                    // callbacks touch views. Adding the observer afterwards ties
                                    // the request to onStop and onDestroy.
                                    loginResponse
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(loginObserver);
                                    disposables.add(loginObserver);
                                  }
                                };
                        registerResponse
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(registerObserver);
                        disposables.add(registerObserver);
                      } catch (Exception e) {
                        e.printStackTrace();
                      }
                    } else {
                      // Reached when the response reports neither an existing user, nor an
                      // existing sign-up email, nor success.
                      button.showLoading(false);
                      UiUtils.showToast(
                              requireActivity(),
                              getString(R.string.shared_error_generic_title) + " " + getString(R.string.shared_error_generic_message)
                      );
                    }
                  }

                  @Override
                  public void onError(Throwable throwable) {
                    handleNetworkStatus(NetworkingExceptionUtils.convertExceptionToNetworkStatus((Exception)throwable));
                    Timber.e(throwable);
                    button.showLoading(false);
                    UiUtils.showToast(
                            requireActivity(),
                            getString(R.string.shared_error_generic_title) + " " + getString(R.string.shared_error_generic_message)
                    );;
                  }
                };
        validateEmailResponse
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(validateEmailObserver);
        disposables.add(validateEmailObserver);
      } else {
        // Validation failed; the field errors and the checkbox toast are already shown, so only
        // the spinner is stopped.
        button.showLoading(false);
      }
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Restore state if necessary
    Bundle args = getArguments();
    // A User passed through newInstance comes back from the arguments, including after recreation.
    // Without one, a blank User is created so the setters in onClick never act on null.
    if (args != null && args.containsKey(ARG_KEY_USER)) {
      user = args.getParcelable(ARG_KEY_USER);
    }
    if (user == null) {
      user = new User();
    }
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater,
                           @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_registration_login_credentials, container, false);

    emailTextInputLayout = v.findViewById(R.id.email_textinputlayout);
    emailEditText = v.findViewById(R.id.email_edittext);
    newPasswordTextInput = v.findViewById(R.id.newpasswordtextinput);
    tosPpCheckbox = v.findViewById(R.id.tos_pp_checkbox);
    marketingEmailCheckbox = v.findViewById(R.id.marketing_email_checkbox);
    button = v.findViewById(R.id.button);

    // Configure the new password text input
    newPasswordTextInput.setHint(getString(R.string.registration_login_credentials_password));
    // DONE makes the keyboard on this last text field offer a finish action instead of moving to a
    // next field.
    newPasswordTextInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

    // Configure the checkbox for terms of service and privacy policy
    String pp = getString(R.string.registration_login_credentials_checkbox_tos_pp_link_pp);
    String tos = getString(R.string.registration_login_credentials_checkbox_tos_pp_link_tos);
    // The two link labels are formatted into the sentence first, then found with indexOf so each
    // span covers exactly its label. For example, a label 14 characters long found at index 15
    // gets a span from 15 to 29. Only the first occurrence is matched, and both labels must appear
    // in the sentence.
    SpannableString spannable = new SpannableString(getString(R.string.registration_login_credentials_checkbox_tos_pp, pp, tos));
    int ppStart = spannable.toString().indexOf(pp);
    int ppEnd = ppStart + pp.length();
    int tosStart = spannable.toString().indexOf(tos);
    int tosEnd = tosStart + tos.length();
    // Each label gets its own clickable web link span; EXCLUSIVE_EXCLUSIVE keeps text inserted at
    // either edge outside the span.
    spannable.setSpan(Utils.createClickableWebLinkSpan(requireActivity(), 2),
        ppStart, ppEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    spannable.setSpan(Utils.createClickableWebLinkSpan(requireActivity(), 5),
        tosStart, tosEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    tosPpCheckbox.setText(spannable);
    // A movement method must be set for the TextView to dispatch touches to its clickable spans.
    tosPpCheckbox.setMovementMethod(LinkTouchMovementMethod.getInstance());

    // Allow fragment to receive click events
    button.setOnClickListener(this);

    return v;
  }

  @Override
  public void onDestroy() {
    // dispose ends the container for good, so anything added after this point is disposed
    // immediately.
    disposables.dispose();
    super.onDestroy();
  }

  @Override
  public void onStop() {
    // Dispose of any network requests
    disposables.clear();
    // clear cancels pending requests when the fragment stops, so no callback runs against a
    // stopped screen. The container stays open for requests started after the fragment returns.
    super.onStop();
  }

  // Setters
  public void setUser(User user) {
    // An existing bundle is edited in place, and setArguments is called only when none was set, so
    // the field and the arguments always hold the same User.
    this.user = user;
    Bundle args = getArguments();
    if (args == null) {
      args = new Bundle();
    }
    args.putParcelable(ARG_KEY_USER, user);
    if (getArguments() == null) {
      setArguments(args);
    }
  }

  // Helper methods
  // Validation methods
  public int validateEmail() {
    // Maps the validator's code to the field error: 0 clears it, 3 shows the format message, and
    // any other code shows the generic message. The raw code is returned so isAllDataValid can
    // count nonzero results.
    int result = emailValidator.validate(emailEditText.getText().toString());
    switch (result) {
      case 0:
        emailTextInputLayout.setError(null);
        break;

      case 3:
        emailTextInputLayout.setError(getString(R.string.error_email_incorrect_format));
        break;

      default:
        emailTextInputLayout.setError(getString(R.string.shared_error_generic_title) + " " + getString(R.string.shared_error_generic_message));
        break;
    }
    return result;
  }

  public int validateTosPpCheckbox() {
    // Returns 3 when the box is unchecked and 0 otherwise, which fits the rule the other
    // validators follow: nonzero means an error. The toast is this check's only on-screen
    // feedback.
    int result = 0;
    if (!tosPpCheckbox.isChecked()) {
      result = 3;
      UiUtils.showToast(requireActivity(), getString(R.string.error_terms_not_agreed));
    }
    return result;
  }
}
