/*
 * Adds session and registration checks to the default handler, then always finishes with the
 * default maintenance and timeout handling. The checks are independent ifs, so one exception can
 * trigger several reactions. The activity is kept here and also passed up as the base class's
 * context, so every dialog, toast and launch uses the same screen.
 */
package com.valtavio.consumer.utilities.robospice;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.valtavio.consumer.R;
import com.valtavio.consumer.features.authentication.SessionManager;
import com.valtavio.consumer.features.authentication.views.LoginActivity;
import com.valtavio.consumer.features.registration.FinancialRegistrationActivity;
import com.valtavio.consumer.features.shared.BaseActivity;
import com.valtavio.consumer.networking.NetworkingExceptionUtils;
import com.valtavio.consumer.utilities.UiUtils;

/**
 * Implementation of the {@link SpiceExceptionHandler} for the general logged in functionality (e.g. the user's session expired or unauthorized.)
 */
@Deprecated
public class SpiceExceptionHandlerLoggedIn extends SpiceExceptionHandlerDefault {
    public BaseActivity activity;

    public SpiceExceptionHandlerLoggedIn(final BaseActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void handleSpiceException(SpiceException e) {
        // Unauthorized and forbidden failures mark the session expired before the toast and before
        // LoginActivity is started for a result. Session state is therefore already updated when
        // login opens.
        if (NetworkingExceptionUtils.unauthorizedException(e) || NetworkingExceptionUtils.forbiddenException(e)) {
            SessionManager.getInstance().markSessionExpired();
            UiUtils.showToast(context, context.getResources().getString(R.string.error_session_expired));
            activity.startActivityForResult(LoginActivity.Companion.newIntent(activity, true), 65535);
        }

        // The dialog cannot be cancelled, so the user can leave it only through its button, which
        // opens FinancialRegistrationActivity.
        if (NetworkingExceptionUtils.exceptionDueToPreconditionFailed(e)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.registration_cip_required_message);
            builder.setPositiveButton(R.string.registration_cip_required_message_button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The current user is read from SessionManager when the button is tapped, not
                    // when the dialog is built.
                    activity.startActivity(FinancialRegistrationActivity.newIntent(activity, SessionManager.getInstance().getUser().getValue().data, true));
                }
            });
            builder.setCancelable(false);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }

        if (NetworkingExceptionUtils.socialUserException(e)) {
            Intent intent = FinancialRegistrationActivity.newIntent(activity, SessionManager.getInstance().getUser().getValue().data);
            // SINGLE_TOP with CLEAR_TOP reuses a registration activity already on the back stack
            // and closes the activities above it, instead of stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }

        // Called last so the maintenance and timeout handling still runs after the checks above.
        super.handleSpiceException(e);
    }
}
