/*
 * Hosts VerifyBankAccountFragment for the logged-in user, can mark its window secure, and reports
 * its screen name every time it resumes.
 */
package com.valtavio.consumer.features.linkedbank;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.lifecycle.ViewModelProviders;

import com.valtavio.consumer.R;
import com.valtavio.consumer.features.linkedbank.viewmodels.VerifyBankAccountViewModel;
import com.valtavio.consumer.features.shared.DynamicActivity;

public class VerifyBankAccountActivity extends DynamicActivity {
  public static Intent newIntent(Context context) {
    return new Intent(context, VerifyBankAccountActivity.class);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Creates the view model scoped to this activity, or fetches the existing one; the returned
    // reference is not kept here.
    VerifyBankAccountViewModel verifyBankAccountViewModel = ViewModelProviders.of(this)
        .get(VerifyBankAccountViewModel.class);

    // When this resource flag is true, FLAG_SECURE keeps the window's content out of screenshots
    // and non-secure displays.
    if (getResources()
        .getBoolean(R.bool.feature_secure_financial_screens)) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    setContentView(R.layout.shared_dynamic_content_activity_secondary_toolbar);

    // Skipped on recreation, where the fragment manager restores the existing fragment.
    if (savedInstanceState == null) {
      replaceMainContainerFragment(VerifyBankAccountFragment.newInstance(getLoggedInUser()), VerifyBankAccountFragment.TAG);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    sendScreen(getString(R.string.ga_screen_verify_bank_account), 0, null);
  }
}
