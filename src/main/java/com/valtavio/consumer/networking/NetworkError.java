package com.valtavio.consumer.networking;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Describes a failed request for the UI: the NetworkStatus to handle and an optional message.
 */
public class NetworkError {
    @NonNull
    public final NetworkStatus status;
    @Nullable
    public final String message;

    public NetworkError(@NonNull NetworkStatus status, @Nullable String message) {
        this.status = status;
        this.message = message;
    }

    /**
     * An error with no known cause: UNKNOWN status, keeping the given message.
     */
    public static NetworkError createGenericError(@Nullable String message) {
        return new NetworkError(NetworkStatus.UNKNOWN, message);
    }
}
