/*
 * Fetches the CSRF and anti-forgery tokens with a GET to /Auth/Token, sending the shared headers,
 * and returns the parsed CsrfTokenResponse. LoginRequest takes that response in its constructors,
 * so this call comes before a login.
 */
package com.valtavio.consumer.features.authentication.networking;

import androidx.annotation.CheckResult;

import com.valtavio.consumer.features.authentication.models.CsrfTokenResponse;
import com.valtavio.consumer.networking.NetworkRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class CsrfTokenRequest extends NetworkRequest<CsrfTokenResponse> {
    public static final HttpMethod HTTP_METHOD = HttpMethod.GET;

    public CsrfTokenRequest(Params params) {
        super(params);
    }

    @CheckResult
    @Override
    public CsrfTokenResponse loadDataFromNetwork() throws Exception {
        // The path is joined by plain concatenation, so a trailing slash on apiUrl would give a
        // double slash before Auth.
        String url = apiUrl + "/Auth/Token";

        HttpEntity<?> httpEntity = new HttpEntity<>(null, httpHeaders);
        ResponseEntity<CsrfTokenResponse> response = createRestTemplate().exchange
                (url, HTTP_METHOD, httpEntity, CsrfTokenResponse.class);
        return response.getBody();
    }
}
