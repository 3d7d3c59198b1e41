/*
 * Fetches the rebate totals with a GET request to the Consumer/Rebates/0 path under the API URL,
 * sending the headers supplied through Params. The Jackson converter registered in
 * createRestTemplate maps the JSON body into RebateTotals.
 */
package com.valtavio.consumer.features.wallet.networking;

import com.valtavio.consumer.features.wallet.models.RebateTotals;
import com.valtavio.consumer.networking.NetworkRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.util.UriComponentsBuilder;

// Wallet-specific request data loaders

public class RebateTotalsRequest extends NetworkRequest<RebateTotals> {

    public static final HttpMethod HTTP_METHOD = HttpMethod.GET;

    public RebateTotalsRequest(Params params) {
        super(params);
    }

    @Override
    public RebateTotals loadDataFromNetwork() throws Exception {
        String uriString = UriComponentsBuilder.fromUriString(apiUrl)
                .pathSegment("Consumer", "Rebates", String.valueOf(0)).build().toUriString();

        // A GET carries no body, so the entity holds only the shared headers.
        HttpEntity httpEntity = new HttpEntity(null, httpHeaders);

        ResponseEntity<RebateTotals> responseEntity =
                createRestTemplate().exchange(uriString, HTTP_METHOD, httpEntity, RebateTotals.class);

        // The body is the RebateTotals that Jackson parsed. Any total missing from the JSON stays
        // null.
        return responseEntity.getBody();
    }
}
