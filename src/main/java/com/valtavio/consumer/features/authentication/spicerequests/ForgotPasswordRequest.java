package com.valtavio.consumer.features.authentication.spicerequests;

import androidx.annotation.CheckResult;

import com.valtavio.consumer.networking.NetworkRequest;

import java.net.URI;
import java.net.URLEncoder;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * GET request to the forgot-password endpoint for the given email address; returns true on HTTP 200
 */
public class ForgotPasswordRequest extends NetworkRequest<Boolean> {
    public static final HttpMethod HTTP_METHOD = HttpMethod.GET;

    public String email;

    public ForgotPasswordRequest(Params params, String email) {
        super(params);
        this.email = email;
    }

    @CheckResult
    @Override
    public Boolean loadDataFromNetwork() throws Exception {
        UriComponentsBuilder uriComponentsBuilder = UriComponentsBuilder.fromUriString(apiUrl);
        uriComponentsBuilder.path("/User/ForgotPassword");
        // The email is form-encoded here and build(true) keeps it as-is, so characters such as a plus survive.
        uriComponentsBuilder.queryParam("emailAddress", URLEncoder.encode(email, "UTF-8"));
        URI url = uriComponentsBuilder.build(true).toUri();

        HttpEntity<?> httpEntity = new HttpEntity<>(null, httpHeaders);
        ResponseEntity<Void> responseEntity = createRestTemplate().exchange(url, HTTP_METHOD,
                httpEntity, Void.class);
        // Only exactly 200 counts as success; 204 or any other 2xx returns false. With
        // RestTemplate's default error handler, error statuses throw from exchange instead.
        return responseEntity.getStatusCode() == HttpStatus.OK;
    }
}
