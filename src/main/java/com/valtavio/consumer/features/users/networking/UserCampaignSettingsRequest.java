/*
 * Fetches the user's campaign settings with a GET to the Consumer/Campaign path under apiUrl and
 * returns the response body mapped to UserCampaignSettings.
 */
package com.valtavio.consumer.features.users.networking;

import com.valtavio.consumer.features.users.models.UserCampaignSettings;
import com.valtavio.consumer.networking.NetworkRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class UserCampaignSettingsRequest extends NetworkRequest<UserCampaignSettings> {

    public static final HttpMethod HTTP_METHOD = HttpMethod.GET;

    public UserCampaignSettingsRequest(NetworkRequest.Params params) { super(params); }

    @Override
    public UserCampaignSettings loadDataFromNetwork() throws Exception {
        // pathSegment appends each segment after any path already in apiUrl and encodes it. For
        // example, a base ending in /api gives /api/Consumer/Campaign.
        UriComponentsBuilder uriComponentsBuilder = UriComponentsBuilder.fromUriString(apiUrl);
        uriComponentsBuilder.pathSegment("Consumer", "Campaign");
        String urlString = uriComponentsBuilder.build().toUriString();

        // A GET carries no body, so only the shared headers are sent.
        HttpEntity<MultiValueMap<String, Object>> requestEntity
                = new HttpEntity<>(null, httpHeaders);

        RestTemplate restTemplate = NetworkRequest.createRestTemplate();
        ResponseEntity<UserCampaignSettings> responseEntity =
                restTemplate.exchange(urlString, HTTP_METHOD, requestEntity, UserCampaignSettings.class);

        // getBody returns null when the response has no body, so callers must handle a null
        // result.
        return responseEntity.getBody();
    }

}
