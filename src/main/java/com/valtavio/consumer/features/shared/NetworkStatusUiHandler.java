package com.valtavio.consumer.features.shared;

import com.valtavio.consumer.networking.NetworkStatus;

/**
 * Displays a message to the user for a given network status, for example the typical
 * "no internet" message.
 */
public interface NetworkStatusUiHandler {

    /**
     * This is called with a request's status, which may be null.
     */
    void handleNetworkStatus(NetworkStatus networkStatus);
}
