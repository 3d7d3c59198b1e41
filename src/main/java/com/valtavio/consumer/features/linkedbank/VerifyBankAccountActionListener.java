/*
 * Dialog button handler whose action is chosen by the actionId given at construction. Id 0
 * dismisses the dialog, finishes the activity and starts WalletActivity. Id 1 goes to the wallet
 * through the fragment. Any other id removes the bank account through the fragment's view model
 * and then goes to the wallet. VerifyBankAccountDialogListener creates one with id 2 for the
 * remove confirmation.
 */
package com.valtavio.consumer.features.linkedbank;

import android.content.DialogInterface;
import android.content.Intent;

import com.valtavio.consumer.features.wallet.views.WalletActivity;

public final class VerifyBankAccountActionListener implements DialogInterface.OnClickListener {
  private final int actionId;
  public final VerifyBankAccountFragment fragment;

  public VerifyBankAccountActionListener(VerifyBankAccountFragment fragment, int actionId) {
    this.actionId = actionId;
    this.fragment = fragment;
  }

  public final void onClick(DialogInterface dialogInterface, int which) {
    switch (actionId) {
      case 0:
        dialogInterface.dismiss();
        // finish() only schedules the close, so requireActivity() still returns the activity for
        // building and starting the intent.
        fragment.requireActivity().finish();
        Intent newIntent = WalletActivity.newIntent(fragment.requireActivity());
        newIntent.addFlags(603979776);
        fragment.startActivity(newIntent);
        return;
      case 1:
        dialogInterface.dismiss();
        fragment.navigateToWalletActivity();
        return;
      default:
        // Remove the bank account, then return to the wallet
        fragment.verifyBankAccountViewModel.removeBankAccount();
        dialogInterface.dismiss();
        fragment.navigateToWalletActivity();
        return;
    }
  }
}
