/*
 * Looks up whether a user opted in with a partner, using a GET on Lookups/OptInWithPartner/{guid}
 * with the user's guid and the shared headers from NetworkRequest. If the exchange throws or the
 * reply has no body, the request fails. Otherwise it completes with the constant result described
 * below.
 */
package com.valtavio.consumer.features.registration.spicerequests;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.valtavio.consumer.features.users.models.User;
import com.valtavio.consumer.networking.NetworkRequest;

import java.util.Objects;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

// The response body is only required to be present; its content is not parsed and the request
// always reports false.
public class CheckPartnerOptInRequest extends NetworkRequest<Boolean> {

    public static final HttpMethod HTTP_METHOD = HttpMethod.GET;

    public final User user;

    public CheckPartnerOptInRequest(NetworkRequest.Params params, User user) {
        super(params);
        this.user = user;
    }

    @Override
    public Boolean loadDataFromNetwork() throws Exception {
        // pathSegment joins each part onto apiUrl with slashes between them, giving
        // apiUrl/Lookups/OptInWithPartner/<guid>.
        UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(apiUrl)
                .pathSegment("Lookups", "OptInWithPartner", String.valueOf(user.getGuid()));

        final String url = builder.build().toUriString();

        final RestTemplate template = createRestTemplate();
        final HttpEntity entity = new HttpEntity(null, httpHeaders);
        ResponseEntity<Response> response = template.exchange(url, HTTP_METHOD, entity, Response.class);
        // Throws NullPointerException when the reply has no body, so an empty reply becomes a
        // request failure instead of a result.
        Objects.requireNonNull(response.getBody());

        return false;
    }

    /**
     * Has no fields and ignores unknown keys, so any JSON object body maps to an instance; only
     * its presence is checked.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Response {
    }

}
