/*
 * Wraps the outcome of a network request as an immutable status, optional payload and optional
 * message, built through static factories rather than the constructor. The loading and success
 * factories fix the status and leave the message null. The error factories take the status
 * directly, from a NetworkError, or from a Throwable mapped by
 * NetworkingExceptionUtils.convertExceptionToNetworkStatus. copyStatusForDataTransformation
 * carries the status and message over to new data of another type.
 */
package com.valtavio.consumer.networking;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class NetworkResource<T> {
    @NonNull
    public final NetworkStatus status;
    @Nullable
    public final T data;
    @Nullable
    public final String message;

    public NetworkResource(@NonNull NetworkStatus status, @Nullable T data, @Nullable String message) {
        this.status = status;
        this.data = data;
        this.message = message;
    }

    /**
     * The raw parameter type lets a resource of any element type be converted. For example,
     * copying a LOADING resource with a null message and a list as data, passing the list's size,
     * yields LOADING, the size and null.
     */
    public static <T> NetworkResource<T> copyStatusForDataTransformation(NetworkResource networkResource,
                                                                         @Nullable T newData) {
        return new NetworkResource<>(networkResource.status, newData, networkResource.message);
    }

    /**
     * Takes the message before the data, the reverse of the constructor's order.
     */
    public static <T> NetworkResource<T> error(NetworkStatus networkStatus, @Nullable String message, @Nullable T data) {
        return new NetworkResource<>(networkStatus, data, message);
    }

    /**
     * The status of the NetworkError, with the given message and no data.
     */
    public static <T> NetworkResource<T> error(@Nullable String message, @NonNull NetworkError networkError) {
        return new NetworkResource<>(networkError.status, null, message);
    }

    /**
     * The status that the throwable maps to (UNKNOWN for a Throwable that is not an Exception),
     * keeping the given data.
     */
    public static <T> NetworkResource<T> error(@Nullable Throwable throwable, @Nullable T data) {
        // A SocketException becomes NO_NETWORK. An Error or a null throwable fails the instanceof
        // test and becomes UNKNOWN. The message is always null in this overload.
        NetworkStatus networkStatus = (throwable instanceof Exception)
                ? NetworkingExceptionUtils.convertExceptionToNetworkStatus((Exception) throwable)
                : NetworkStatus.UNKNOWN;
        return new NetworkResource<>(networkStatus, data, null);
    }

    /**
     * Same as error(Throwable, T).
     */
    public static <T> NetworkResource<T> failure(@Nullable Throwable throwable, @Nullable T data) {
        return error(throwable, data);
    }

    public static <T> NetworkResource<T> loading(@Nullable T data) {
        return new NetworkResource<>(NetworkStatus.LOADING, data, null);
    }

    public static <T> NetworkResource<T> success(@Nullable T data) {
        return new NetworkResource<>(NetworkStatus.SUCCESS, data, null);
    }

    @NonNull
    @Override
    public String toString() {
        return "{ " +
                "status: " + status + ", " +
                "data: " + data + ", " +
                "message: " + message +
                " }";
    }
}
