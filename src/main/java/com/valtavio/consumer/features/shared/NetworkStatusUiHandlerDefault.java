/*
 * Turns a NetworkStatus into feedback inside the given activity. No network gives a toast, and
 * service unavailable gives a dismissible dialog. Other statuses do nothing, and a null status is
 * only logged.
 */
package com.valtavio.consumer.features.shared;

import androidx.appcompat.app.AlertDialog;

import com.valtavio.consumer.R;
import com.valtavio.consumer.networking.NetworkStatus;
import com.valtavio.consumer.utilities.UiUtils;

import timber.log.Timber;

/**
 * Default network status UI handling, shown within the given Activity.
 */
public class NetworkStatusUiHandlerDefault implements NetworkStatusUiHandler {

    /**
     * Held for the handler's lifetime; all UI is built from it through requireActivity.
     */
    public final BaseActivity activity;

    public NetworkStatusUiHandlerDefault(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleNetworkStatus(NetworkStatus networkStatus) {
        if (networkStatus != null) {
            switch (networkStatus) {
                case NO_NETWORK:
                    UiUtils.showToast(requireActivity(), requireActivity().getString(R.string.error_no_internet));
                    break;
                case SERVICE_UNAVAILABLE:
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                    builder.setMessage(R.string.error_maintenance_mode);
                    builder.setPositiveButton(R.string.error_maintenance_mode_button, (dialogInterface, i) -> dialogInterface.dismiss());
                    // The dialog's only button just dismisses it; no retry is offered.
                    builder.create().show();
                    break;
                default:
                    break;
            }
        } else {
            Timber.e("handleNetworkStatus was passed a null NetworkStatus");
        }
    }

    /**
     * Returns the stored activity as is, with no null or lifecycle check.
     */
    public BaseActivity requireActivity() {
        return activity;
    }
}
