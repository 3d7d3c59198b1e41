/*
 * Sends a DELETE with no body and the shared headers to the consumer RemoveBankAccount endpoint,
 * and returns whether the server answered 200 OK; apiUrl, httpHeaders and createRestTemplate come
 * from NetworkRequest.
 */
package com.valtavio.consumer.features.linkedbank.networking;

import com.valtavio.consumer.networking.NetworkRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.RestTemplate;

public class RemoveBankAccountRequest extends NetworkRequest<Boolean> {

    public final static HttpMethod HTTP_METHOD = HttpMethod.DELETE;

    public RemoveBankAccountRequest(Params params) {
        super(params);
    }

    @Override
    public Boolean loadDataFromNetwork() throws Exception {
        String url = apiUrl + "/Consumer/RemoveBankAccount";
        HttpEntity<Void> httpEntity = new HttpEntity<>(null, httpHeaders);
        RestTemplate restTemplate = createRestTemplate();
        // Only an exact 200 counts as success, so a 204 No Content reply yields false.
        return restTemplate
                .exchange(url, HTTP_METHOD, httpEntity, Void.class)
                .getStatusCode() == HttpStatus.OK;
    }
}
