/*
 * Sends a POST with no body, only the shared headers, to Accounts/ConvertToGPR and reads the reply
 * as a single Boolean. The Boolean is wrapped in Optional so that a missing body stays distinct
 * from false.
 */
package com.valtavio.consumer.features.registration.spicerequests;

import com.valtavio.consumer.networking.NetworkRequest;

import java.util.Optional;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class OrderGprRequest extends NetworkRequest<Optional<Boolean>> {

    public static final HttpMethod HTTP_METHOD = HttpMethod.POST;

    public OrderGprRequest(NetworkRequest.Params params) {
        super(params);
    }

    // Returns the response body, or empty when the response has no body
    @Override
    public Optional<Boolean> loadDataFromNetwork() throws Exception {
        // path appends the fixed string as given, leading slash included, onto apiUrl.
        UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(apiUrl)
                .path("/Accounts/ConvertToGPR");

        final String url = builder.build().toUriString();

        final RestTemplate template = createRestTemplate();
        final HttpEntity entity = new HttpEntity(null, httpHeaders);
        HttpEntity<Boolean> response = template.exchange(url, HTTP_METHOD, entity, Boolean.class);

        // HttpEntity keeps the body in a field, so both getBody calls see the same value.
        return response.getBody() == null ? Optional.empty() : Optional.of(response.getBody());

    }

}
