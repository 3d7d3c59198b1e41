/*
 * Loads one page of the locations in a merchant group near a given point, with a GET to
 * Merchant/Groups/{group}/{page} that carries latitude and longitude as query parameters. The
 * six-argument constructor also records one location GUID, and matching entries are stripped from
 * the returned list, so the result holds only the group's other locations.
 */
package com.valtavio.consumer.features.merchants.networking;

import com.valtavio.consumer.features.merchants.models.Merchant;
import com.valtavio.consumer.features.merchants.models.MerchantList;
import com.valtavio.consumer.networking.NetworkRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class MerchantGroupLocationsRequest extends NetworkRequest<MerchantList> {

    public static final HttpMethod HTTP_METHOD = HttpMethod.GET;
    public String merchantGroupGuid;
    public double latitude;
    public double longitude;
    public int pageNumber = 0;
    public String currentMerchantLocationGuid;


    public MerchantGroupLocationsRequest(Params params, String merchantGroupGuid, double latitude, double longitude, int pageNumber) {
        super(params);

        this.merchantGroupGuid = merchantGroupGuid;
        this.latitude = latitude;
        this.longitude = longitude;
        this.pageNumber = pageNumber;
    }

    /**
     * Chains to the five-argument constructor and then sets the location to exclude; a null or
     * empty GUID leaves the list unfiltered.
     */
    public MerchantGroupLocationsRequest(Params params, String currentMerchantLocationGuid, String merchantGroupGuid, double latitude, double longitude, int pageNumber) {
        this(params, merchantGroupGuid, latitude, longitude, pageNumber);
        this.currentMerchantLocationGuid = currentMerchantLocationGuid;
    }


    @Override
    public MerchantList loadDataFromNetwork() throws Exception {
        UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(apiUrl);

        builder.pathSegment("Merchant");
        builder.pathSegment("Groups");
        builder.pathSegment(merchantGroupGuid);
        // A page number of zero or less is sent as the literal segment "undefined". For example,
        // pageNumber 3 gives .../Groups/{guid}/3 and pageNumber 0 gives
        // .../Groups/{guid}/undefined.
        if (pageNumber > 0) {
            builder.pathSegment(String.valueOf(pageNumber));
        } else {
            builder.pathSegment("undefined");
        }
        builder.queryParam("latitude", latitude);
        builder.queryParam("longitude", longitude);
        String url = builder.build().toUriString();

        final HttpEntity<?> entity = new HttpEntity<>(null, httpHeaders);
        RestTemplate restTemplate = NetworkRequest.createRestTemplate();

        ResponseEntity<MerchantList> response = restTemplate.exchange(url, HTTP_METHOD, entity, MerchantList.class);

        if (currentMerchantLocationGuid != null && !currentMerchantLocationGuid.isEmpty()) {
            MerchantList merchantList = response.getBody();

            // The loop walks backwards so that removing index i does not shift the indices still
            // to be visited, and every entry with a matching GUID is removed, not just the first.
            for (int i=merchantList.size() - 1; i >= 0; i--) {
                Merchant merchant = merchantList.get(i);
                if (currentMerchantLocationGuid.equals(merchant.getGuid())) {
                    merchantList.remove(i);
                }
            }

            return merchantList;
        } else {
            return (MerchantList) response.getBody();
        }
    }
}
