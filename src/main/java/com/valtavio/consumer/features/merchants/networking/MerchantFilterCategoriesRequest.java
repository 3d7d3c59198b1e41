/*
 * Fetches the merchant filter category lookup list with a single GET to the
 * Lookups/MerchantFilterCategories path under the API base URL, sending the inherited headers and
 * no body, and returns the deserialized response body.
 */
package com.valtavio.consumer.features.merchants.networking;

import com.valtavio.consumer.features.shared.models.LookupList;
import com.valtavio.consumer.networking.NetworkRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class MerchantFilterCategoriesRequest extends NetworkRequest<LookupList> {

    public static final HttpMethod HTTP_METHOD = HttpMethod.GET;

    public MerchantFilterCategoriesRequest(Params params) {
        super(params);
    }


    @Override
    public LookupList loadDataFromNetwork() throws Exception {
        // apiUrl and httpHeaders are not declared here; they come from NetworkRequest.
        UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(apiUrl);
        builder.pathSegment("Lookups", "MerchantFilterCategories");
        String url = builder.build().toUriString();

        final HttpEntity<?> entity = new HttpEntity<>(null, httpHeaders);
        RestTemplate restTemplate = NetworkRequest.createRestTemplate();
        ResponseEntity<LookupList> response = restTemplate.exchange(url, HTTP_METHOD, entity, LookupList.class);
        // exchange already deserializes the body as LookupList, and the body can be null if the
        // server sends no content.
        return (LookupList) response.getBody();
    }
}
