/*
 * Adds session and registration navigation on top of the default network-status handling for
 * screens used while signed in. Each status first goes to the parent handler; then unauthorized or
 * forbidden statuses mark the session expired and open login, a failed precondition shows a dialog
 * leading to financial registration, and a social-user financial action opens that registration at
 * once. Other statuses get no extra handling here, and a null status is only logged.
 */
package com.valtavio.consumer.features.shared;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.valtavio.consumer.R;
import com.valtavio.consumer.features.authentication.SessionManager;
import com.valtavio.consumer.features.authentication.views.LoginActivity;
import com.valtavio.consumer.features.registration.FinancialRegistrationActivity;
import com.valtavio.consumer.networking.NetworkStatus;
import com.valtavio.consumer.utilities.UiUtils;

import timber.log.Timber;

public class NetworkStatusUiHandlerLoggedIn extends NetworkStatusUiHandlerDefault {

    public NetworkStatusUiHandlerLoggedIn(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void handleNetworkStatus(NetworkStatus networkStatus) {
        // The parent runs first for every status, null included, so the cases below only add to
        // what the default handler already did.
        super.handleNetworkStatus(networkStatus);

        if (networkStatus != null) {
            switch (networkStatus) {
                case UNAUTHORIZED:
                case FORBIDDEN:
                    // Unauthorized and forbidden share one path: expire the session, explain with
                    // a toast, then start login for a result so this activity is called back when
                    // it finishes.
                    SessionManager.getInstance().markSessionExpired();
                    UiUtils.showToast(requireActivity(), requireActivity().getString(R.string.error_session_expired));
                    requireActivity().startActivityForResult(LoginActivity.Companion.newIntent(requireActivity(), true), 65535);
                    break;
                case PRECONDITION_FAILED:
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                    builder.setMessage(R.string.registration_cip_required_message);
                    builder.setPositiveButton(R.string.registration_cip_required_message_button, (dialog, which) -> {
                        // The user is read from the session when the button is tapped, not when
                        // the dialog is built.
                        Intent registrationIntent = FinancialRegistrationActivity.newIntent(requireActivity(), SessionManager.getInstance().getUser().getValue().data);
                        requireActivity().startActivity(registrationIntent);
                    });
                    // Back presses and outside taps cannot dismiss the dialog, so the positive
                    // button is the only way out.
                    builder.setCancelable(false);
                    builder.create().show();
                    break;
                case SOCIAL_USER_TAKING_FINANCIAL_ACTION:
                    Intent intent = FinancialRegistrationActivity.newIntent(requireActivity(), SessionManager.getInstance().getUser().getValue().data);
                    // With clear-top and single-top, an existing registration screen in the task
                    // is reused and everything above it dropped, instead of stacking a new copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    requireActivity().startActivity(intent);
                    break;
            }
        } else {
            Timber.e("handleNetworkStatus was passed a null NetworkStatus");
        }
    }

}
