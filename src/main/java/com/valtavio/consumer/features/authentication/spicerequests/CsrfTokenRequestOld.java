/*
 * Fetches a CsrfTokenResponse with a GET to /Auth/Token, using the shared headers and no body, and
 * returns the parsed body. The request code matches CsrfTokenRequest in the networking package.
 */
package com.valtavio.consumer.features.authentication.spicerequests;

import androidx.annotation.CheckResult;

import com.valtavio.consumer.features.authentication.models.CsrfTokenResponse;
import com.valtavio.consumer.networking.NetworkRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class CsrfTokenRequestOld extends NetworkRequest<CsrfTokenResponse> {
    public static final HttpMethod HTTP_METHOD = HttpMethod.GET;

    public CsrfTokenRequestOld(Params params) {
        super(params);
    }

    @CheckResult
    @Override
    public CsrfTokenResponse loadDataFromNetwork() throws Exception {
        // apiUrl is concatenated directly, so a trailing slash on it would give a double slash
        // before Auth.
        String url = apiUrl + "/Auth/Token";

        HttpEntity<?> httpEntity = new HttpEntity<>(null, httpHeaders);
        ResponseEntity<CsrfTokenResponse> response = createRestTemplate().exchange
                (url, HTTP_METHOD, httpEntity, CsrfTokenResponse.class);
        return response.getBody();
    }
}
