/*
 * Builds and caches the shared Spring HttpHeaders sets for API requests. Each set starts from a
 * common base of Accept, Accept-Encoding, Referer, User-Agent, API key, device GUID and time zone
 * offset headers. Tokens live in static fields. Each getter builds its cached set lazily on first
 * use from the tokens current at that moment. setAuthToken, setAntiForgeryToken and setCsrfToken
 * then update every already-built set in place, so a request that holds a reference sends the new
 * token. The device GUID is read only when a set is first built, so later calls with another GUID
 * get the cached set unchanged.
 */
package com.valtavio.consumer.networking;

import com.valtavio.consumer.utilities.DateTimeUtils;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;

public class HttpHeadersPool {

    // Authentication tokens - these come and go depending on login state
    public static String antiForgeryToken;
    /**
     * A null token means logged out. Its setter then removes the matching header from the cached
     * sets.
     */
    public static String authToken;
    public static String csrfToken;

    // Different common header combinations - these not only may be used by different
    // NetworkRequests, but carry state and are updated in place when the tokens change.
    // All variations also include the same custom headers described in createHttpHeadersWithSharedValues().

    public static HttpHeaders httpHeadersApiGatewayCustomAuthorizer;
    /**
     * Each set stays null until its getter first runs, and the token setters skip any set that is
     * still null.
     */
    public static HttpHeaders httpHeadersAuth;
    public static HttpHeaders httpHeadersAuthAntiForgery;
    public static HttpHeaders httpHeadersAuthAntiForgeryMultipart;   // Variation of
                                                                     // httpHeadersAuthAntiForgery
                                                                     // with MULTIPART_FORM_DATA
    public static HttpHeaders httpHeadersCsrfAntiForgery;

    // Sets the header, replacing any existing value
    public static void addRequestHeader(HttpHeaders httpHeaders, String headerName, String headerValue) {
        // set replaces every existing value for the name, so a header never ends up carrying two
        // values.
        if (httpHeaders.containsKey(headerName)) {
            httpHeaders.set(headerName, headerValue);
        } else {
            httpHeaders.add(headerName, headerValue);
        }
    }

    public static HttpHeaders createHttpHeadersWithSharedValues(String deviceGuid) {
        // Common set of custom headers used by all requests
        HttpHeaders httpHeaders = new HttpHeaders();

        // Every cached set is built from this base, so a header added here reaches all request
        // types.
        addRequestHeader(httpHeaders, "Accept", "application/json; charset=utf-8");
        addRequestHeader(httpHeaders, "Accept-Encoding", "gzip, deflate");
        addRequestHeader(httpHeaders, "Referer", HttpHeaderValues.REFERER);
        addRequestHeader(httpHeaders, "User-Agent", "SampleApp/Android/2.2.19");

        // Custom headers
        addRequestHeader(httpHeaders, "x-api-key", HttpHeaderValues.API_KEY);   // API gateway API key
        addRequestHeader(httpHeaders, "DeviceGUID", deviceGuid);

        // The hour offset is converted to minutes with its sign flipped, so a value of 2 becomes
        // -120 and a value of -5 becomes 300.
        long timeZoneOffset = DateTimeUtils.getGmtOffset(null) * -60;   // Multiply by 60
                                                                        // to convert hours
                                                                        // to minutes
        addRequestHeader(httpHeaders, "X-TimezoneOffset", Long.toString(timeZoneOffset));

        return httpHeaders;
    }

    public static HttpHeaders getAuthenticatedHttpHeadersForHttpMethod(HttpMethod httpMethod,
            String deviceGuid) {
        HttpHeaders httpHeaders;

        // POST, PUT and DELETE get the auth plus anti-forgery set. GET, HEAD and any other method
        // get the auth-only set.
        switch (httpMethod) {
            case POST:
            case PUT:
            case DELETE: {
                httpHeaders = getHttpHeadersAuthAndAntiForgery(deviceGuid);
                break;
            }
            case GET:
            case HEAD:
            default: {
                httpHeaders = getHttpHeadersAuth(deviceGuid);
            }
        }

        return httpHeaders;
    }

    // API gateway "custom authorizer" version - the token is sent as is
    public static HttpHeaders getHttpHeadersApiGatewayCustomAuthorizer(String idToken, String deviceGuid) {
        // Rebuilt when missing or when the token differs
        if ((httpHeadersApiGatewayCustomAuthorizer == null)
                || !httpHeadersApiGatewayCustomAuthorizer.get("Authorization").equals(idToken)) {
            // The rebuild creates a fresh set and replaces the cached reference, so holders of the
            // old set keep the old token.
            httpHeadersApiGatewayCustomAuthorizer = createHttpHeadersWithSharedValues(deviceGuid);
            httpHeadersApiGatewayCustomAuthorizer.setContentType(MediaType.APPLICATION_JSON);
            // The token is sent without the "Bearer " prefix. setAuthToken does not touch this
            // set, because this set gets its token only from idToken.
            addRequestHeader(httpHeadersApiGatewayCustomAuthorizer, "Authorization", idToken);
        }

        return httpHeadersApiGatewayCustomAuthorizer;
    }

    // Authorization token version - a number of endpoints don't require anti-forgery tokens
    public static HttpHeaders getHttpHeadersAuth(String deviceGuid) {
        // Created once, then kept up to date by setAuthToken()
        if (httpHeadersAuth == null) {
            // The Authorization value is fixed from authToken at build time. Later changes reach
            // this set only through setAuthToken.
            httpHeadersAuth = createHttpHeadersWithSharedValues(deviceGuid);
            httpHeadersAuth.setContentType(MediaType.APPLICATION_JSON);
            addRequestHeader(httpHeadersAuth, "Authorization", "Bearer " + authToken);
        }

        return httpHeadersAuth;
    }

    // Authorization token + anti-forgery version
    public static HttpHeaders getHttpHeadersAuthAndAntiForgery(String deviceGuid) {
        // Created once, then kept up to date by the token setters
        if (httpHeadersAuthAntiForgery == null) {
            httpHeadersAuthAntiForgery = createHttpHeadersWithSharedValues(deviceGuid);
            httpHeadersAuthAntiForgery.setContentType(MediaType.APPLICATION_JSON);
            // The anti-forgery set carries the token with the "Bearer " prefix, like the auth-only
            // set. setAuthToken and setAntiForgeryToken both update it in place.
            addRequestHeader(httpHeadersAuthAntiForgery, "Authorization", "Bearer " + authToken);
            addRequestHeader(httpHeadersAuthAntiForgery, "__RequestVerificationToken", antiForgeryToken);
        }

        return httpHeadersAuthAntiForgery;
    }

    // Authorization token + anti-forgery version with multi-part form data
    public static HttpHeaders getHttpHeadersAuthAntiForgeryMultipart(String deviceGuid) {
        if (httpHeadersAuthAntiForgeryMultipart == null) {
            // Built like the anti-forgery set but with a multipart content type. Both token
            // setters update it.
            httpHeadersAuthAntiForgeryMultipart = createHttpHeadersWithSharedValues(deviceGuid);
            httpHeadersAuthAntiForgeryMultipart.setContentType(MediaType.MULTIPART_FORM_DATA);
            addRequestHeader(httpHeadersAuthAntiForgeryMultipart, "Authorization", "Bearer " + authToken);
            addRequestHeader(httpHeadersAuthAntiForgeryMultipart, "__RequestVerificationToken", antiForgeryToken);
        }

        return httpHeadersAuthAntiForgeryMultipart;
    }

    // CSRF + anti-forgery version
    public static HttpHeaders getHttpHeadersCsrfAndAntiForgery(String deviceGuid) {
        if (httpHeadersCsrfAntiForgery == null) {
            // This is the only set with X-CSRF-Token and without Authorization. setCsrfToken and
            // setAntiForgeryToken update it.
            httpHeadersCsrfAntiForgery = createHttpHeadersWithSharedValues(deviceGuid);
            httpHeadersCsrfAntiForgery.setContentType(MediaType.APPLICATION_JSON);
            addRequestHeader(httpHeadersCsrfAntiForgery, "X-CSRF-Token", csrfToken);
            addRequestHeader(httpHeadersCsrfAntiForgery, "__RequestVerificationToken", antiForgeryToken);
        }

        return httpHeadersCsrfAntiForgery;
    }

    public static void removeRequestHeader(HttpHeaders httpHeaders, String headerName) {
        // Removes every value stored under this name.
        httpHeaders.remove(headerName);
    }

    public static void setAntiForgeryToken(String antiForgeryToken) {
        // The static field is stored first, so any set built after this call picks up the new
        // value.
        HttpHeadersPool.antiForgeryToken = antiForgeryToken;

        if (httpHeadersCsrfAntiForgery != null) {
            // The header is written first, then dropped when the token is null. After logout the
            // header is absent instead of keeping an old value.
            addRequestHeader(httpHeadersCsrfAntiForgery, "__RequestVerificationToken", HttpHeadersPool.antiForgeryToken);
            if (HttpHeadersPool.antiForgeryToken == null) {
                removeRequestHeader(httpHeadersCsrfAntiForgery, "__RequestVerificationToken");
            }
        }

        if (httpHeadersAuthAntiForgery != null) {
            // Applies the same write-then-remove rule to the auth plus anti-forgery set.
            addRequestHeader(httpHeadersAuthAntiForgery, "__RequestVerificationToken", HttpHeadersPool.antiForgeryToken);
            if (HttpHeadersPool.antiForgeryToken == null) {
                removeRequestHeader(httpHeadersAuthAntiForgery, "__RequestVerificationToken");
            }
        }

        if (httpHeadersAuthAntiForgeryMultipart != null) {
            // Applies the same write-then-remove rule to the multipart set.
            addRequestHeader(httpHeadersAuthAntiForgeryMultipart, "__RequestVerificationToken",
                    HttpHeadersPool.antiForgeryToken);
            if (HttpHeadersPool.antiForgeryToken == null) {
                removeRequestHeader(httpHeadersAuthAntiForgeryMultipart, "__RequestVerificationToken");
            }
        }
    }

    public static void setAuthToken(String authToken) {
        // The API gateway set is not updated here, because it takes its token from the idToken
        // argument.
        HttpHeadersPool.authToken = authToken;

        if (httpHeadersAuth != null) {
            // Writes the prefixed header and removes it on a null token, so no stale token remains
            // on the auth-only set.
            addRequestHeader(httpHeadersAuth, "Authorization", "Bearer " + HttpHeadersPool.authToken);
            if (HttpHeadersPool.authToken == null) {
                removeRequestHeader(httpHeadersAuth, "Authorization");
            }
        }

        if (httpHeadersAuthAntiForgery != null) {
            addRequestHeader(httpHeadersAuthAntiForgery, "Authorization", "Bearer " + HttpHeadersPool.authToken);
            if (HttpHeadersPool.authToken == null) {
                removeRequestHeader(httpHeadersAuthAntiForgery, "Authorization");
            }
        }

        if (httpHeadersAuthAntiForgeryMultipart != null) {
            addRequestHeader(httpHeadersAuthAntiForgeryMultipart, "Authorization", "Bearer " + HttpHeadersPool.authToken);
            if (HttpHeadersPool.authToken == null) {
                removeRequestHeader(httpHeadersAuthAntiForgeryMultipart, "Authorization");
            }
        }
    }

    public static void setCsrfToken(String csrfToken) {
        HttpHeadersPool.csrfToken = csrfToken;

        if (HttpHeadersPool.httpHeadersCsrfAntiForgery != null) {
            // Only the CSRF set carries X-CSRF-Token. A null token removes the header instead of
            // keeping the old one.
            addRequestHeader(httpHeadersCsrfAntiForgery, "X-CSRF-Token", HttpHeadersPool.csrfToken);
            if (HttpHeadersPool.csrfToken == null) {
                removeRequestHeader(httpHeadersCsrfAntiForgery, "X-CSRF-Token");
            }
        }
    }
}
