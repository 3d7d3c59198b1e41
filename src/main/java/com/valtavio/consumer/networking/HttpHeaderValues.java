/*
 * Fixed values sent as the Referer and x-api-key request headers.
 */
package com.valtavio.consumer.networking;

public final class HttpHeaderValues {
    public static final String API_KEY = "YOUR_API_KEY";
    public static final String REFERER = "http://android-client.example/";
}
