/*
 * Both submit paths first run every field validator, then fill in a default nickname if needed,
 * then call linkBankAccount. linkBankAccount fetches the installation ID, builds and runs the
 * request on the io scheduler, and handles the Boolean result or error on the main thread. A flag
 * blocks overlapping requests until one of the two callbacks clears it. The observer goes into a
 * CompositeDisposable that is disposed in onDestroy.
 */
package com.valtavio.consumer.features.linkedbank;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.valtavio.consumer.R;
import com.valtavio.consumer.common.extensions.TaskExtensionsKt;
import com.valtavio.consumer.data.repos.WellnessAccountRepositoryKFunctionKt;
import com.valtavio.consumer.features.linkedbank.models.BankAccount;
import com.valtavio.consumer.features.linkedbank.spicerequests.LinkBankAccountRequest;
import com.valtavio.consumer.features.pushnotifications.PushNotificationRegistrationHelper;
import com.valtavio.consumer.features.shared.BaseFragment;
import com.valtavio.consumer.features.shared.views.loadingbutton.LoadingButton;
import com.valtavio.consumer.features.users.models.User;
import com.valtavio.consumer.networking.NetworkingExceptionUtils;
import com.valtavio.consumer.utilities.UiUtils;
import com.valtavio.consumer.utilities.validators.LengthValidator;
import com.valtavio.consumer.utilities.validators.Validator;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Form for routing number, account number and an optional nickname. It posts a BankAccount with
 * LinkBankAccountRequest and shows the outcome in a dialog. The button and the Enter key on the
 * nickname field both submit.
 */
public class LinkBankAccountFragment extends BaseFragment implements View.OnClickListener, View.OnKeyListener {

  public static final String TAG = "LinkBankAccountFragment";

  public TextInputLayout routingNumberTextInputLayout;
  public EditText routingNumberEditText;

  public TextInputLayout accountNumberTextInputLayout;
  public EditText accountNumberEditText;

  public TextInputLayout bankNicknameTextInputLayout;
  public EditText bankNicknameEditText;

  public LoadingButton button;

  /**
   * Each validate call returns 0 for a valid value; the validate* methods below turn other codes
   * into an error on the matching TextInputLayout and hand the code back to isAllDataValid.
   */
  public final Validator routingNumberValidator = new LengthValidator(1, 9);
  public final Validator accountNumberValidator = new LengthValidator(4, 13);
  public final Validator bankNicknameValidator = new LengthValidator(0, 50);

  /**
   * Disposed in onDestroy, so a pending request cannot call back into a destroyed fragment.
   */
  public CompositeDisposable disposables = new CompositeDisposable();

  /**
   * Set when a request starts and cleared in both onSuccess and onError; while it is true,
   * linkBankAccount returns at once, so a double tap or a repeated Enter cannot send the account
   * twice.
   */
  private boolean linkRequestInFlight;

  /*
   * Create a new instance of this fragment
   */
  public static LinkBankAccountFragment newInstance(User currentUser) {
    LinkBankAccountFragment fragment = new LinkBankAccountFragment();
    fragment.setCurrentUser(currentUser);
    return fragment;
  }

  /* Check all data on the screen and return true if it is all valid */
  public boolean isAllDataValid() {
    // All three validators run, with no short-circuit, so every invalid field shows its error at
    // the same time; e.g. a bad routing number and a bad nickname give numInvalid 2 and a result
    // of false.
    int numInvalid = 0;
    if (validateRoutingNumber() != 0) numInvalid++;
    if (validateAccountNumber() != 0) numInvalid++;
    if (validateBankNickname() != 0) numInvalid++;

    // If still no error, we are valid
    return numInvalid < 1;
  }

  /**
   * Both submit paths reach this only after validation passes. It runs on the main thread, where
   * it reads the account field and switches the button to loading before any network work starts.
   */
  public void linkBankAccount(BankAccount bankAccount) {
    if (linkRequestInFlight) {
      return;
    }
    linkRequestInFlight = true;
    final String sentAccountNumber = accountNumberEditText.getText()
        .toString();
    // The loading state is cleared again in both callbacks, together with the in-flight flag.
    button.showLoading(true);

    // The installation ID is fetched first and goes into the request headers.
    Single<Boolean> linkBankAccountSingle = TaskExtensionsKt.toDeferedSingle(PushNotificationRegistrationHelper.getUniqueInstallationId())
        .flatMap(WellnessAccountRepositoryKFunctionKt.LinkBankAccountFragmentFunction(this, bankAccount))
        .map(LinkBankAccountRequest::loadDataFromNetwork);

    // Both callbacks run on the main thread because of observeOn below, so they can touch views
    // and build dialogs directly.
    DisposableSingleObserver<Boolean> disposableSingleObserver = new DisposableSingleObserver<Boolean>() {
      @Override
      public void onSuccess(Boolean success) {
        linkRequestInFlight = false;
        button.showLoading(false);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireActivity());
        // On success the dialog cannot be cancelled, so OK, which finishes the activity, is the
        // only way out. On failure a dismissable message leaves the filled form in place for
        // another try.
        if (success) {
          alertDialogBuilder.setView(R.layout.dialog_alert_link_bank_success);
          String accountNumber = sentAccountNumber;
          // Needs at least four characters or substring throws. It uses the value read when the
          // request was sent.
          String trimmedAccountNumber = accountNumber.substring(accountNumber.length() - 4);
          // E.g. a sent account number "000123456789" puts "6789" into the success text.
          String successMessage = getString(R.string.link_bank_success_body, trimmedAccountNumber);
          View view = getLayoutInflater().inflate(R.layout.dialog_alert_link_bank_success, null);
          TextView tv = view.findViewById(R.id.link_bank_success_body_tv);
          tv.setText(successMessage);
          alertDialogBuilder.setView(view);
          alertDialogBuilder.setCancelable(false);
          alertDialogBuilder.setPositiveButton(R.string.ok, (dialog, which) -> {
            dialog.dismiss();
            requireActivity().finish();
          });
        } else {
          alertDialogBuilder.setMessage(R.string.link_bank_fail);
          alertDialogBuilder.setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss());

        }
        alertDialogBuilder.create().show();
      }

      @Override
      public void onError(Throwable e) {
        // The exception is first turned into a network status for handleNetworkStatus, then logged
        // and summarized in a toast; the typed form is left as it is.
        handleNetworkStatus(NetworkingExceptionUtils.convertExceptionToNetworkStatus((Exception) e));

        Timber.e(e);
        UiUtils.showToast(requireActivity(), getString(R.string.shared_error_generic_title) + " " + getString(R.string.shared_error_generic_message));

        // Clearing the flag here lets the user submit again after a failure.
        linkRequestInFlight = false;
        button.showLoading(false);
      }
    };

    // subscribeOn puts the installation-ID fetch, the flatMap step and loadDataFromNetwork on the
    // io scheduler; observeOn brings the result back to the main thread for the observer.
    linkBankAccountSingle.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(disposableSingleObserver);

    // Registered here so that onDestroy can cancel the callback.
    disposables.add(disposableSingleObserver);
  }

  /* onClick Listener for button */
  @Override
  public void onClick(View view) {
    // Acts only when the clicked view is the LoadingButton's inner button.
    if (view == button.getButton()) {
      if (isAllDataValid()) {
        String bankNicknameText = bankNicknameEditText.getText()
            .toString();
        String accountNumber = accountNumberEditText.getText()
            .toString();
        // An empty nickname defaults to the last four characters of the account number, e.g.
        // "123456789" becomes "6789". This runs only after isAllDataValid has passed.
        if (bankNicknameText.isEmpty()) {
          bankNicknameText = accountNumber.substring(accountNumber.length() - 4);
        }
        BankAccount bankAccount = new BankAccount(bankNicknameText, routingNumberEditText.getText()
            .toString(), accountNumber);
        linkBankAccount(bankAccount);
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View rootView = inflater.inflate(R.layout.fragment_link_bank_account, container, false);

    routingNumberTextInputLayout = rootView.findViewById(R.id.bank_routing_number_text_input_layout);
    routingNumberEditText = rootView.findViewById(R.id.bank_routing_number_edittext);
    accountNumberTextInputLayout = rootView.findViewById(R.id.bank_account_number_text_input_layout);
    accountNumberEditText = rootView.findViewById(R.id.bank_account_number_edittext);
    bankNicknameTextInputLayout = rootView.findViewById(R.id.bank_nickname_text_input_layout);
    bankNicknameEditText = rootView.findViewById(R.id.bank_nickname_edittext);
    button = rootView.findViewById(R.id.button);

    // Enter on the nickname field submits the same way as the button.
    bankNicknameEditText.setOnKeyListener(this);
    button.setOnClickListener(this);

    return rootView;
  }

  @Override
  public void onDestroy() {
    // dispose() in onDestroy also disposes anything added later at once.
    disposables.dispose();

    super.onDestroy();
  }

  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event) {
    // Only ACTION_DOWN is handled, so one key press submits once rather than once for the down
    // event and again for the up event.
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      switch (keyCode) {
        case KeyEvent.KEYCODE_ENTER:
          if (isAllDataValid()) {

            // Check bank nickname
            String bankNickname = bankNicknameEditText.getText()
                .toString();
            String accountNumber = accountNumberEditText.getText()
                .toString();
            if (bankNickname.isEmpty()) {
              bankNickname = accountNumber.substring(accountNumber.length() - 4);
            }

            BankAccount bankAccount = new BankAccount(bankNickname, routingNumberEditText.getText()
                .toString(), accountNumber);
            linkBankAccount(bankAccount);
          }
          // Enter is consumed even when validation fails, so it never reaches the field; every
          // other key returns false and types normally.
          return true;
        default:
          break;
      }
    }

    return false;
  }

  /*
    BEGIN Validators
   */

  public int validateAccountNumber() {
    String accountNumberVal = accountNumberEditText.getText()
        .toString();
    int status = accountNumberValidator.validate(accountNumberVal);
    // Status 0 clears the error, 1 shows the short error string, and any other code shows the
    // generic error title and message.
    switch (status) {
      case 0:
        accountNumberTextInputLayout.setError(null);
        break;
      case 1:
        accountNumberTextInputLayout.setError(getString(R.string.error));
        break;
      default:
        accountNumberTextInputLayout.setError(getString(R.string.shared_error_generic_title) + " " + getString(R.string.shared_error_generic_message));
        break;
    }

    return status;
  }

  public int validateBankNickname() {
    String nickname = bankNicknameEditText.getText()
        .toString();
    int status = bankNicknameValidator.validate(nickname);
    // Unlike the other two fields, any nonzero status here shows the generic error text.
    switch (status) {
      case 0:
        bankNicknameTextInputLayout.setError(null);
        break;
      default:
        bankNicknameTextInputLayout.setError(getString(R.string.shared_error_generic_title) + " " + getString(R.string.shared_error_generic_message));
        break;
    }

    return status;
  }

  public int validateRoutingNumber() {
    String routingNumberVal = routingNumberEditText.getText()
        .toString();
    int status = routingNumberValidator.validate(routingNumberVal);
    switch (status) {
      case 0:
        routingNumberTextInputLayout.setError(null);
        break;
      case 1:
        routingNumberTextInputLayout.setError(getString(R.string.error));
        break;
      default:
        routingNumberTextInputLayout.setError(getString(R.string.shared_error_generic_title) + " " + getString(R.string.shared_error_generic_message));
        break;
    }

    return status;
  }

  /*
    END Validators
  */
}
