/*
 * Posts the two amounts a consumer enters to the VerifyDeposits endpoint and turns the JSON reply
 * into an integer status code. getResponseFromNetwork builds the URL from apiUrl, puts the amounts
 * under deposit1 and deposit2, and exchanges them with the shared headers. loadDataFromNetwork,
 * run through NetworkRequest, reduces the body to a code through Response.
 */
package com.valtavio.consumer.features.linkedbank.networking;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valtavio.consumer.networking.NetworkRequest;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class VerifyBankAccountRequest extends NetworkRequest<Integer> {

    public final static HttpMethod HTTP_METHOD = HttpMethod.POST;
    public final BigDecimal amount1;
    public final BigDecimal amount2;

    public VerifyBankAccountRequest(Params params,
                                    @NonNull BigDecimal amount1,
                                    @NonNull BigDecimal amount2) {
        super(params);
        this.amount1 = amount1;
        this.amount2 = amount2;
    }

    public Response getResponseFromNetwork() {
        // pathSegment adds each segment with one separating slash, so a base ending in /api gains
        // /Consumer/VerifyDeposits without a doubled slash.
        UriComponentsBuilder urlBuilder = UriComponentsBuilder.fromUriString(apiUrl);
        urlBuilder.pathSegment("Consumer", "VerifyDeposits");
        String url = urlBuilder.build().toUriString();
        // Each key gets a list, but only the first entry of each list is sent once flattened
        // below; LinkedHashMap keeps deposit1 ahead of deposit2 in the body.
        Map<String, List<String>> formParams = new LinkedHashMap<>();
        // String.valueOf keeps the BigDecimal scale, so an amount of 0.10 is sent as "0.10", not
        // "0.1".
        String deposit1String = String.valueOf(amount1);
        List<String> deposit1FormParamValues = formParams.get("deposit1");
        if (deposit1FormParamValues == null) {
            deposit1FormParamValues = new LinkedList<>();
            formParams.put("deposit1", deposit1FormParamValues);
        }
        deposit1FormParamValues.add(deposit1String);
        String deposit2String = String.valueOf(amount2);
        List<String> deposit2FormParamValues = formParams.get("deposit2");
        if (deposit2FormParamValues == null) {
            deposit2FormParamValues = new LinkedList<>();
            formParams.put("deposit2", deposit2FormParamValues);
        }
        deposit2FormParamValues.add(deposit2String);
        HttpEntity<?> httpEntity = HttpEntity.EMPTY;
        Map<String, String> linkedBankAccountFormParams = new LinkedHashMap<>(formParams.size());
        for (Map.Entry<String, List<String>> formParamEntry : formParams.entrySet()) {
            linkedBankAccountFormParams.put(formParamEntry.getKey(), formParamEntry.getValue().get(0));
        }
        httpEntity = new HttpEntity<>(linkedBankAccountFormParams, httpHeaders);
        RestTemplate restTemplate = createRestTemplate();
        return restTemplate
                .exchange(url, HTTP_METHOD, httpEntity, Response.class)
                .getBody();
    }

    @Override
    public Integer loadDataFromNetwork() throws Exception {

        return getResponseFromNetwork().getBankVerificationStatusCode();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @SuppressWarnings("unused")
    public static class Response {

        /**
         * Keys missing from the reply leave defaults, null for message and false for both flags,
         * and ignoreUnknown skips any extra keys.
         */
        @JsonProperty("Message") public String message;
        @JsonProperty("Success") public boolean success;
        @JsonProperty("MaxAttempt") public boolean maxAttempts;

        /**
         * Success wins even when MaxAttempt is also true, giving 2; otherwise MaxAttempt true
         * gives 3; a reply with both false, or missing both keys, gives 4.
         */
        public int getBankVerificationStatusCode() {
            if (success) {
                // verified
                return 2;
            } else if (maxAttempts){
                // too many failed attempts
                return 3;
            }
            // failed
            return 4;
        }
    }
}
