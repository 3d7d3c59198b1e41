/*
 * Polls the status of an eligibility check, identified by its guid, with a GET on
 * User/Eligibility/{guid}. A 202 Accepted reply means the check is still running and is reported
 * as a SpiceException, so the caller sees a failure. Any other status that reaches the check
 * completes the request with no result.
 */
package com.valtavio.consumer.features.registration.spicerequests;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.valtavio.consumer.networking.NetworkRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class GetUserEligibilityCheckStatusRequest extends NetworkRequest<Void> {

    public static final HttpMethod HTTP_METHOD = HttpMethod.GET;

    public final String eligibilityGuid;

    public GetUserEligibilityCheckStatusRequest(NetworkRequest.Params params, String eligibilityGuid) {
        super(params);
        this.eligibilityGuid = eligibilityGuid;
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(apiUrl).pathSegment("User", "Eligibility", eligibilityGuid);
        final String url = builder.build().toUriString();

        final RestTemplate template = createRestTemplate();
        final HttpEntity entity = new HttpEntity(null, httpHeaders);

        // Void.class discards any body; only the status code is used.
        ResponseEntity<Void> response = template.exchange(url, HTTP_METHOD, entity, Void.class);

        if (HttpStatus.ACCEPTED == response.getStatusCode()) {
            throw new SpiceException("Eligibility still in process");
        } else {
            // With Void as the response type the body is null, so a finished check returns null.
            return response.getBody();
        }
    }

}
