/*
 * Hosts LinkBankAccountFragment for the logged-in user inside the shared secondary-toolbar layout,
 * can mark its window secure, and reports its screen name every time it resumes. Callers build the
 * launch intent with newIntent.
 */
package com.valtavio.consumer.features.linkedbank;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.valtavio.consumer.R;
import com.valtavio.consumer.features.shared.DynamicActivity;

public class LinkBankAccountActivity extends DynamicActivity {

  public static Intent newIntent(Context context) {
    return new Intent(context, LinkBankAccountActivity.class);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // When this resource flag is true, FLAG_SECURE keeps the window's content out of screenshots
    // and non-secure displays.
    if (getResources()
        .getBoolean(R.bool.feature_secure_financial_screens)) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    setContentView(R.layout.shared_dynamic_content_activity_secondary_toolbar);

    // The fragment is added only on first creation, because after a recreation the fragment
    // manager restores the existing fragment and adding another would stack a duplicate.
    if (savedInstanceState == null) {
      replaceMainContainerFragment(LinkBankAccountFragment.newInstance(getLoggedInUser()), LinkBankAccountFragment.TAG);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    sendScreen(getString(R.string.ga_screen_link_bank_account), 0, null);
  }
}
