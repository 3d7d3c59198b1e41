/*
 * Ends the server session with a DELETE to Auth/Token under apiUrl and returns the parsed
 * Response, whose only mapped field is the Status value.
 */
package com.valtavio.consumer.features.authentication.networking;

import androidx.annotation.CheckResult;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valtavio.consumer.networking.NetworkRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.util.UriComponentsBuilder;

public class LogoutRequest extends NetworkRequest<LogoutRequest.Response> {
    public static final HttpMethod HTTP_METHOD = HttpMethod.DELETE;

    public HttpEntity<?> httpEntity;

    public LogoutRequest(Params params) {
        super(params);
        // Built once in the constructor with no body, and reused by every call of
        // loadDataFromNetwork.
        httpEntity = new HttpEntity<>(null, httpHeaders);
    }

    @CheckResult
    @Override
    public Response loadDataFromNetwork() throws Exception {
        UriComponentsBuilder uriComponentsBuilder = UriComponentsBuilder.fromUriString(apiUrl);
        // pathSegment changes the builder itself, so its return value can be dropped.
        uriComponentsBuilder.pathSegment("Auth", "Token");
        String url = uriComponentsBuilder.build().toUriString();
        ResponseEntity<LogoutRequest.Response> response = createRestTemplate().exchange(url,
                HTTP_METHOD, httpEntity, Response.class);
        return response.getBody();
    }

    /**
     * Unknown JSON fields are ignored, so only Status is read and extra fields from the server do
     * not fail parsing.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Response {
        @JsonProperty("Status")
        public String status;
    }
}
