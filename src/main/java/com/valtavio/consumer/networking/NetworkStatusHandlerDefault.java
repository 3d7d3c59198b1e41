/*
 * Publishes network status changes through a MutableLiveData that observers read via
 * getNetworkStatus. handleException runs three independent checks, so each check that matches
 * posts its status. The service-unavailable and gateway-timeout cases also call
 * App.app.doMakeDeviceRequest.
 */
package com.valtavio.consumer.networking;

import androidx.lifecycle.MutableLiveData;

import com.valtavio.consumer.App;

/**
 * Implementation of NetworkStatusHandler that handles the main, default cases.
 */
public class NetworkStatusHandlerDefault implements NetworkStatusHandler {

    public MutableLiveData<NetworkStatus> networkStatusLiveData;

    public NetworkStatusHandlerDefault() {
        networkStatusLiveData = new MutableLiveData<>();
    }

    @Override
    public MutableLiveData<NetworkStatus> getNetworkStatus() {
        return networkStatusLiveData;
    }

    @Override
    public void handleException(Exception e) {
        // This check runs first, so an exception type that NetworkingExceptionUtils does not
        // recognise throws IllegalArgumentException here, before anything is posted.
        if (NetworkingExceptionUtils.exceptionDueToInabilityToConnect(e))
            networkStatusLiveData.postValue(NetworkStatus.NO_NETWORK);

        if (NetworkingExceptionUtils.exceptionDueToServiceUnavailable(e)) {
            networkStatusLiveData.postValue(NetworkStatus.SERVICE_UNAVAILABLE);
            App.app.doMakeDeviceRequest();
        }

        if (NetworkingExceptionUtils.exceptionDueToGatewayTimeout(e)) {
            networkStatusLiveData.postValue(NetworkStatus.GATEWAY_TIMEOUT);
            App.app.doMakeDeviceRequest();
        }
    }
}
