/*
 * Dialog button handler. Id 0 replaces the current dialog with a remove confirmation; any other id
 * dismisses and goes to the wallet. In the confirmation, the positive button removes the account
 * through VerifyBankAccountActionListener with id 2. The negative button uses this class with id
 * 1, so declining the removal also leads to the wallet.
 */
package com.valtavio.consumer.features.linkedbank;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.valtavio.consumer.R;

public final class VerifyBankAccountDialogListener implements DialogInterface.OnClickListener {
  private final int actionId;
  public final VerifyBankAccountFragment fragment;

  public VerifyBankAccountDialogListener(VerifyBankAccountFragment fragment, int actionId) {
    this.actionId = actionId;
    this.fragment = fragment;
  }

  public final void onClick(DialogInterface dialogInterface, int which) {
    switch (actionId) {
      case 0:
        // Ask for confirmation before removing the bank account
        dialogInterface.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireActivity());
        builder.setMessage(R.string.wallet_bank_account_remove_confirm);
        builder.setPositiveButton(R.string.wallet_bank_account_remove_confirm_positive, new VerifyBankAccountActionListener(fragment, 2));
        builder.setNegativeButton(R.string.wallet_bank_account_remove_confirm_negative, new VerifyBankAccountDialogListener(fragment, 1));
        builder.create().show();
        return;
      default:
        dialogInterface.dismiss();
        fragment.navigateToWalletActivity();
        return;
    }
  }
}
