/*
 * Looks up one zip code with a GET to the Lookups/ZipCodes path under the inherited apiUrl and
 * returns the server's ZipCode, stamped with the code that was asked for. The caller passes
 * connection params and a ZipCode that carries the code to query, then loadDataFromNetwork builds
 * the URL, sends the inherited headers with no body and deserializes the reply.
 */
package com.valtavio.consumer.features.shared.networking;

import com.valtavio.consumer.features.shared.models.ZipCode;
import com.valtavio.consumer.networking.NetworkRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.util.UriComponentsBuilder;

public class ZipCodeGetRequest extends NetworkRequest<ZipCode> {
    public static final HttpMethod HTTP_METHOD = HttpMethod.GET;

    public ZipCode zipCode;

    public ZipCodeGetRequest(Params params, ZipCode zipCode) {
        super(params);

        this.zipCode = zipCode;
    }

    @Override
    public ZipCode loadDataFromNetwork() throws Exception {
        UriComponentsBuilder uriComponentsBuilder = UriComponentsBuilder.fromUriString(apiUrl);
        // Each segment is added with its own slash, so an apiUrl ending in /api and code 12345
        // give /api/Lookups/ZipCodes/12345.
        uriComponentsBuilder.pathSegment("Lookups","ZipCodes",zipCode.getZipCode());

        HttpEntity<?> request = new HttpEntity<Object>(null, httpHeaders);

        ResponseEntity<ZipCode> response = createRestTemplate().exchange(uriComponentsBuilder.build().toUriString(), HTTP_METHOD, request, ZipCode.class);
        ZipCode zc = response.getBody();
        // Copies the requested code onto the result, so the returned object carries the code it
        // was fetched by whatever the body held.
        zc.setZipCode(zipCode.getZipCode());
        return zc;
    }
}
