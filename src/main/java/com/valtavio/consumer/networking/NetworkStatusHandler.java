package com.valtavio.consumer.networking;

import androidx.lifecycle.MutableLiveData;

/**
 * Class to handle various network conditions, possibly reacting to particular errors in specific ways (such as
 * retrying a device request).
 */
public interface NetworkStatusHandler {
    /**
     * Returns the mutable holder itself, so callers can both observe it and post to it.
     */
    MutableLiveData<NetworkStatus> getNetworkStatus();

    void handleException(Exception e);
}
