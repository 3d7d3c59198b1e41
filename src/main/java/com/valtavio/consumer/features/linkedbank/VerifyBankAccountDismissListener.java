/*
 * Stateless OK handler that only dismisses its dialog; it has no fields, so every dialog can share
 * the one INSTANCE.
 */
package com.valtavio.consumer.features.linkedbank;

import android.content.DialogInterface;

public final class VerifyBankAccountDismissListener implements DialogInterface.OnClickListener {
  public static final VerifyBankAccountDismissListener INSTANCE = new VerifyBankAccountDismissListener();

  @Override
  public final void onClick(DialogInterface dialogInterface, int which) {
    dialogInterface.dismiss();
  }
}
