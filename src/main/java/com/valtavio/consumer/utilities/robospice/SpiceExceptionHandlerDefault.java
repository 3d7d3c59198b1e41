/*
 * Applies the app-wide checks to a request failure. A service-unavailable error shows a
 * maintenance dialog whose button only dismisses it, and then calls App.app.doMakeDeviceRequest; a
 * gateway timeout only calls doMakeDeviceRequest. Subclasses run their own checks and then
 * delegate here.
 */
package com.valtavio.consumer.utilities.robospice;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.valtavio.consumer.App;
import com.valtavio.consumer.R;
import com.valtavio.consumer.networking.NetworkingExceptionUtils;

/**
 * Implementation of the {@link SpiceExceptionHandler} with global handling common to all classes (e.g. service
 *  unavailable during maintenance, gateway timeout.)
 */
@Deprecated
public class SpiceExceptionHandlerDefault implements SpiceExceptionHandler {
    public Context context;

    /**
     * A null context is rejected at construction because the maintenance dialog is built from it
     * later.
     */
    public SpiceExceptionHandlerDefault(final Context context) {
        if (context == null) throw new IllegalArgumentException();
        this.context = context;
    }

    /**
     * The two checks are separate ifs rather than else-if, so each is tested on every exception.
     * An exception matching neither does nothing.
     */
    @Override
    public void handleSpiceException(SpiceException e) {
        if(NetworkingExceptionUtils.exceptionDueToServiceUnavailable(e)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.error_maintenance_mode);
            builder.setPositiveButton(R.string.error_maintenance_mode_button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            App.app.doMakeDeviceRequest();
        }

        if(NetworkingExceptionUtils.exceptionDueToGatewayTimeout(e)) {
            App.app.doMakeDeviceRequest();
        }
    }
}
