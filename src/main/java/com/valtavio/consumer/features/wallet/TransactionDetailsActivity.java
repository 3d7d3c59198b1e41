/*
 * Hosts TransactionDetailsFragment to list a transaction's allocations. newIntent packs the list
 * into the Intent, and onCreate unpacks it on first creation and hands it to the fragment.
 * onResume reports the screen view each time the screen returns.
 */
package com.valtavio.consumer.features.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.valtavio.consumer.R;
import com.valtavio.consumer.features.shared.DynamicActivity;
import com.valtavio.consumer.features.shared.SharedElementTransitionHelper;
import com.valtavio.consumer.features.wallet.models.AccountTransactionAllocation;

import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
public class TransactionDetailsActivity extends DynamicActivity {

    public static final String ARG_KEY_ALLOCATIONS = "allocations";

    //<editor-fold desc="New Intent">

    public static Intent newIntent(Context context, ArrayList<AccountTransactionAllocation> allocations) {
        // The list is stored under ARG_KEY_ALLOCATIONS, the key onCreate reads back.
        Intent intent = new Intent(context, TransactionDetailsActivity.class);

        intent.putExtra(ARG_KEY_ALLOCATIONS, allocations);

        return intent;
    }

    //</editor-fold>

    //<editor-fold desc="Lifecycle">

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the resource flag is on, FLAG_SECURE keeps the window out of screenshots and off
        // non-secure displays.
        if (getResources().getBoolean(R.bool.feature_secure_financial_screens)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.shared_dynamic_content_activity_secondary_toolbar);
        SharedElementTransitionHelper.postponeEnterTransitionUntilWindowDecorViewPreDraw(this);

        // Runs only on first creation. After recreation the fragment manager restores the existing
        // fragment, and adding another here would stack a duplicate.
        if (savedInstanceState == null) {
            Bundle intentExtras = getIntent().getExtras();

            // Extras are assumed present. An Intent not built by newIntent gives a null bundle and
            // a NullPointerException here.
            ArrayList<AccountTransactionAllocation> transactionAllocations = //noinspection ConstantConditions
                    intentExtras.getParcelableArrayList(ARG_KEY_ALLOCATIONS);

            TransactionDetailsFragment newFragment = TransactionDetailsFragment.newInstance(transactionAllocations);

            replaceMainContainerFragment(newFragment, TransactionDetailsFragment.TAG);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning from another screen counts as a new view.
        sendScreen(getString(R.string.ga_screen_transaction_details), 0, null);
    }

    //</editor-fold>

}
