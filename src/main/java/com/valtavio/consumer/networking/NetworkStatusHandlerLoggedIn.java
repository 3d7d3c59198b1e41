package com.valtavio.consumer.networking;

/**
 * Implementation of NetworkStatusHandler that handles the additional error cases that apply to logged in users.
 */
public class NetworkStatusHandlerLoggedIn extends NetworkStatusHandlerDefault {

    @Override
    public void handleException(Exception e) {
        // Logged-in statuses are posted before the default handling. Since postValue keeps only
        // the latest pending value, a later post from super can replace one before observers see
        // it.
        if (NetworkingExceptionUtils.unauthorizedException(e)) {
            getNetworkStatus().postValue(NetworkStatus.UNAUTHORIZED);
        }

        if (NetworkingExceptionUtils.forbiddenException(e)) {
            getNetworkStatus().postValue(NetworkStatus.FORBIDDEN);
        }

        if (NetworkingExceptionUtils.exceptionDueToPreconditionFailed(e)) {
            getNetworkStatus().postValue(NetworkStatus.PRECONDITION_FAILED);
        }

        super.handleException(e);
    }
}
