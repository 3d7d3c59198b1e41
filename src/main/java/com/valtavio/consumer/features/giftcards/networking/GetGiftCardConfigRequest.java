/*
 * Fetches the gift-card configuration for one merchant with an authenticated GET. The base URL,
 * headers and RestTemplate come from the NetworkRequest base class. The path
 * Consumer/eCards/Config/{merchantGuid} is built, and the JSON body is returned as a
 * GiftCardConfig.
 */
package com.valtavio.consumer.features.giftcards.networking;

import com.valtavio.consumer.features.giftcards.models.GiftCardConfig;
import com.valtavio.consumer.networking.NetworkRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class GetGiftCardConfigRequest extends NetworkRequest<GiftCardConfig> {
    public static final HttpMethod HTTP_METHOD = HttpMethod.GET;

    public String merchantGuid;

    public GetGiftCardConfigRequest(Params params, String merchantGuid) {
        super(params);
        this.merchantGuid = merchantGuid;
    }

    @Override
    public GiftCardConfig loadDataFromNetwork() throws Exception {
        UriComponentsBuilder uriBuilder = UriComponentsBuilder.fromUriString(apiUrl);
        // pathSegment appends each value as its own segment, so a slash inside merchantGuid is
        // encoded rather than starting a new path level.
        uriBuilder.pathSegment("Consumer", "eCards", "Config", merchantGuid);
        String uri = uriBuilder.build().toUriString();

        // A GET carries no body; the entity only carries the shared headers.
        HttpEntity<String> entity = new HttpEntity<>(null, httpHeaders);

        RestTemplate restTemplate = createRestTemplate();
        ResponseEntity<GiftCardConfig> response = restTemplate.exchange(uri, HTTP_METHOD, entity, GiftCardConfig.class);
        // Returns whatever body was parsed, which is null if the server sends none.
        return response.getBody();
    }
}
