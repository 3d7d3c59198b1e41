/*
 * Lets the user confirm a linked bank account by entering two amounts, which are validated and
 * passed to VerifyBankAccountViewModel as BigDecimal values. The fragment observes the view
 * model's bank-account and verification LiveData with its view lifecycle, so the observers stop
 * when the view is destroyed. The result dialogs here lead to the wallet: the success path
 * finishes this activity, and the other paths bring WalletActivity forward in the task.
 */
package com.valtavio.consumer.features.linkedbank;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.textfield.TextInputLayout;
import com.valtavio.consumer.R;
import com.valtavio.consumer.features.linkedbank.models.BankAccount;
import com.valtavio.consumer.features.linkedbank.viewmodels.VerifyBankAccountViewModel;
import com.valtavio.consumer.features.more.MoreFragmentExternalSyntheticLambda5;
import com.valtavio.consumer.features.shared.BaseFragment;
import com.valtavio.consumer.features.shared.views.loadingbutton.LoadingButton;
import com.valtavio.consumer.features.terms.TermsFragmentObserver;
import com.valtavio.consumer.features.users.models.User;
import com.valtavio.consumer.features.wallet.views.WalletActivity;
import com.valtavio.consumer.utilities.textwatchers.CurrencyAmountTextWatcher;
import com.valtavio.consumer.utilities.validators.CurrencyAmountValidator;
import com.valtavio.consumer.utilities.validators.Validator;

import java.math.BigDecimal;

public class VerifyBankAccountFragment extends BaseFragment implements View.OnClickListener, View.OnKeyListener {

  public static final String TAG = "VerifyBankAccountFragment";

  /**
   * Fetched in onCreateView with this fragment as its scope; the dialog action listeners reach it
   * through this public field to remove the account.
   */
  public VerifyBankAccountViewModel verifyBankAccountViewModel;

  public TextView explanationTextView;

  public TextInputLayout amount1TextInputLayout;
  public EditText amount1EditText;

  public TextInputLayout amount2TextInputLayout;
  public EditText amount2EditText;

  public LoadingButton button;

  public Validator amount1Validator = new CurrencyAmountValidator();
  /**
   * Both amount fields share one CurrencyAmountValidator instance.
   */
  public Validator amount2Validator = amount1Validator;

  /*
   * Create a new instance of this fragment
   */
  public static VerifyBankAccountFragment newInstance(User currentUser) {
    VerifyBankAccountFragment fragment = new VerifyBankAccountFragment();
    fragment.setCurrentUser(currentUser);
    return fragment;
  }

  /**
   * Called from onBankVerified on success. The dialog cannot be cancelled, so its button is the
   * only exit: it finishes this activity and brings WalletActivity forward, with SINGLE_TOP
   * reusing an existing instance and CLEAR_TOP removing the activities above it.
   */
  public final void displaySuccessMessage() {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireActivity());
    alertDialogBuilder.setMessage(R.string.verify_bank_success);
    alertDialogBuilder.setPositiveButton(R.string.verify_bank_success_button, (dialog, which) -> {
      dialog.dismiss();
      // finish() only schedules the close, so requireActivity() still returns the activity for the
      // intent and startActivity.
      requireActivity().finish();
      Intent walletIntent = WalletActivity.newIntent(requireActivity());
      walletIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(walletIntent);
    });
    alertDialogBuilder.setCancelable(false);
    alertDialogBuilder.create().show();
  }

  /* Check all data on the screen and return true if ALL OF IT is valid */
  public boolean isAllDataValid() {
    // Both validators run, so both fields show their errors together; any nonzero status counts as
    // invalid.
    int numInvalid = 0;
    if (validateAmount1() != 0) numInvalid++;
    if (validateAmount2() != 0) numInvalid++;

    // If still no error, we are valid
    return numInvalid < 1;
  }

  /**
   * Unlike the success path, this leaves the activity running, although CLEAR_TOP still removes it
   * when a WalletActivity already sits below it in the task.
   */
  public final void navigateToWalletActivity() {
    Intent walletIntent = WalletActivity.newIntent(requireActivity());
    walletIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(walletIntent);
  }

  /* onClick Listener for button */
  @Override
  public void onClick(View view) {
    if (view == button.getButton()) {
      if (isAllDataValid()) {
        // Prepare api call
        BigDecimal amount1 = new BigDecimal(amount1EditText.getText()
            .toString());
        BigDecimal amount2 = new BigDecimal(amount2EditText.getText()
            .toString());
        // Call api
        verifyBankAccountViewModel.submitValuesForVerification(amount1, amount2);
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {

    // Scoped to the fragment, so the same instance survives configuration changes for as long as
    // the fragment lives.
    verifyBankAccountViewModel = ViewModelProviders.of(this)
        .get(VerifyBankAccountViewModel.class);

    // Inflate the layout for this fragment
    View rootView = inflater.inflate(R.layout.fragment_verify_bank_account, container, false);

    explanationTextView = rootView.findViewById(R.id.verify_bank_account_explanation_tv);

    amount1TextInputLayout = rootView.findViewById(R.id.amount1_text_input_layout);
    amount1EditText = rootView.findViewById(R.id.amount1_edittext);
    amount2TextInputLayout = rootView.findViewById(R.id.amount2_text_input_layout);
    amount2EditText = rootView.findViewById(R.id.amount2_edittext);
    button = rootView.findViewById(R.id.button);

    verifyBankAccountViewModel.getBankAccount()
        .observe(getViewLifecycleOwner(), new MoreFragmentExternalSyntheticLambda5(this));

    verifyBankAccountViewModel.verifyBankAccountVerifiedLiveData()
        .observe(getViewLifecycleOwner(), new TermsFragmentObserver(this));

    amount1EditText.addTextChangedListener(new CurrencyAmountTextWatcher(amount1EditText));
    amount2EditText.addTextChangedListener(new CurrencyAmountTextWatcher(amount2EditText));
    // Enter on the second amount submits the same way as the button.
    amount2EditText.setOnKeyListener(this);
    button.setOnClickListener(this);

    return rootView;
  }

  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event) {
    // Only ACTION_DOWN submits, so one press sends once. Enter is consumed even when validation
    // fails, while every other key returns false.
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      switch (keyCode) {
        case KeyEvent.KEYCODE_ENTER:
          if (isAllDataValid()) {
            // Prepare api call
            BigDecimal amount1 = new BigDecimal(amount1EditText.getText()
                .toString());
            BigDecimal amount2 = new BigDecimal(amount2EditText.getText()
                .toString());
            // Call api
            verifyBankAccountViewModel.submitValuesForVerification(amount1, amount2);
          }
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

  public int validateAmount1() {
    String amount1 = amount1EditText.getText()
        .toString();
    int status = amount1Validator.validate(amount1);
    // Any nonzero status shows the same amount error text, and 0 clears it.
    switch (status) {
      case 0:
        amount1TextInputLayout.setError(null);
        break;
      default:
        amount1TextInputLayout.setError(getString(R.string.error_verify_bank_amount));
        break;
    }

    return status;
  }

  public int validateAmount2() {
    String amount2 = amount2EditText.getText()
        .toString();
    int status = amount2Validator.validate(amount2);
    switch (status) {
      case 0:
        amount2TextInputLayout.setError(null);
        break;
      default:
        amount2TextInputLayout.setError(getString(R.string.error_verify_bank_amount));
        break;
    }

    return status;
  }

  /*
    END Validators
  */

  private void onBankAccountChanged(BankAccount bankAccount) {
    // Builds the bank name, a space, the last four account digits and a line break, then the
    // verification status, and fills that block into the explanation string. E.g. name "My Bank",
    // account "000123456789" and a pending status give the line "My Bank 6789" followed by the
    // pending text.
    StringBuilder titleBuilder = new StringBuilder();

    String bankName = bankAccount.getBankName().toString();
    if (bankName.isEmpty()) {
      bankName = bankAccount.getBankName();
    }

    String lastFourDigitsOfAccountNumber = bankAccount.getAccountNumber()
        .substring(bankAccount.getAccountNumber()
            .length() - 4);
    titleBuilder.append(bankName);
    titleBuilder.append(" ");
    titleBuilder.append(lastFourDigitsOfAccountNumber);
    titleBuilder.append("\n");

    // Any status other than pending or confirmed falls through to the not-verified text.
    if (bankAccount.getVerificationStatus() == BankAccount.VERIFICATION_STATUS_PENDING) {
      titleBuilder.append(getString(R.string.pending_verification));
    } else if (bankAccount.getVerificationStatus() == BankAccount.VERIFICATION_STATUS_CONFIRMED) {
      titleBuilder.append(getString(R.string.verified));
    } else {
      titleBuilder.append(getString(R.string.not_verified));
    }

    explanationTextView.setText(getString(R.string.verify_bank_explanation, titleBuilder.toString()));
  }

  /**
   * Clears the button's loading state first, whatever the outcome. The Boolean is unboxed on the
   * next line, so it must not be null. True opens the success dialog; false only shows a short
   * toast and leaves the entered amounts in place for another try.
   */
  private void onBankVerified(Boolean verifyOptional) {
    button.showLoading(false);
    boolean success = verifyOptional;

    if (success) {
      displaySuccessMessage();
    } else {
      Toast.makeText(requireContext(), "Your bank account not verified.", Toast.LENGTH_SHORT)
          .show();
    }
  }
}
