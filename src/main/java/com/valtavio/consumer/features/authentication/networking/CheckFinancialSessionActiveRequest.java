/*
 * Checks a server session with a GET to the Auth/Token/CheckFin path under apiUrl, sending the
 * shared headers and no body. The response type is Void, so no data comes back.
 */
package com.valtavio.consumer.features.authentication.networking;

import androidx.annotation.CheckResult;

import com.valtavio.consumer.networking.NetworkRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.util.UriComponentsBuilder;

public class CheckFinancialSessionActiveRequest extends NetworkRequest<Void> {
    public static final HttpMethod HTTP_METHOD = HttpMethod.GET;

    public CheckFinancialSessionActiveRequest(Params params) {
        super(params);
    }

    @CheckResult
    @Override
    public Void loadDataFromNetwork() throws Exception {
        // pathSegment inserts the slashes between segments. For example, a base ending in /api
        // gives .../api/Auth/Token/CheckFin.
        UriComponentsBuilder uriComponentsBuilder = UriComponentsBuilder.fromUriString(apiUrl)
                .pathSegment("Auth", "Token", "CheckFin");
        String url = uriComponentsBuilder.build().toUriString();

        HttpEntity<?> httpEntity = new HttpEntity<>(null, httpHeaders);
        // Void.class means no body is mapped, so getBody below returns null when the call
        // completes.
        ResponseEntity<Void> response = createRestTemplate().exchange(url, HTTP_METHOD, httpEntity, Void.class);
        return response.getBody();
    }

}
