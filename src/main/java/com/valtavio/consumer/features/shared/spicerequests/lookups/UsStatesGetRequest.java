/*
 * Fetches the US states lookup list with a GET to apiUrl + "/Lookups/States/", sending the
 * inherited headers with no body, and returns the deserialized LookupList unchanged.
 */
package com.valtavio.consumer.features.shared.spicerequests.lookups;

import com.valtavio.consumer.features.shared.models.LookupList;
import com.valtavio.consumer.networking.NetworkRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class UsStatesGetRequest extends NetworkRequest<LookupList> {

    public static final HttpMethod HTTP_METHOD = HttpMethod.GET;

    public UsStatesGetRequest(Params params) {
        super(params);
    }

    @Override
    public LookupList loadDataFromNetwork() throws Exception {
        // Built by plain concatenation, so apiUrl is expected to have no trailing slash.
        String finalApiUrl = apiUrl + "/Lookups/States/";

        // A GET carries no body, so the entity holds only the headers.
        HttpEntity <?> request = new HttpEntity<>(null, httpHeaders);
        ResponseEntity<LookupList> response = createRestTemplate().exchange(finalApiUrl,HTTP_METHOD,request,LookupList.class);
        LookupList lu = response.getBody();
        return lu;
    }
}
