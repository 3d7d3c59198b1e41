/*
 * Posts the bank name, routing number and account number of a BankAccount to the LinkBankAccount
 * endpoint, and returns the Success flag from the JSON reply. The account is read only when
 * loadDataFromNetwork runs, so whatever the public bankAccount field holds at that point is what
 * gets sent. The values go into a list-per-key map, are flattened to one value per key, and are
 * sent with the headers and RestTemplate that NetworkRequest provides.
 */
package com.valtavio.consumer.features.linkedbank.spicerequests;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valtavio.consumer.features.linkedbank.models.BankAccount;
import com.valtavio.consumer.features.shared.spicerequests.BaseLoggedInRequest;
import com.valtavio.consumer.networking.NetworkRequest;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;

/**
 * Spice network request for sending the linked bank account information that is in the consumers
 * profile to the server to be linked.
 */
public class LinkBankAccountRequest extends NetworkRequest<Boolean> {

    /**
     * Http method to post the linked bank account information to the server.
     */
    public static final HttpMethod HTTP_METHOD = HttpMethod.POST;

    /**
     * The bank account that will be send through the network dto to be linked.
     */
    public BankAccount bankAccount;

    /**
     * The params go straight to the NetworkRequest constructor; bankAccount must be non-null
     * because its getters are called later without a check.
     */
    public LinkBankAccountRequest(BaseLoggedInRequest.Params params,
                                  @NonNull BankAccount bankAccount) {
        super(params);
        this.bankAccount = bankAccount;
    }

    @Override
    public Boolean loadDataFromNetwork() throws Exception {
        // The path is joined by plain concatenation, so an apiUrl ending in a slash would produce
        // a double slash.
        String url = apiUrl + "/Consumer/LinkBankAccount";
        // Keys BN, RN and BAN carry the bank name, routing number and account number, and the
        // LinkedHashMap keeps them in that order in the body.
        Map<String, List<String>> formParams = new LinkedHashMap<>();
        String bankNameFormParam = bankAccount.getBankName();
        List<String> bankNameFormParamValues = formParams.get("BN");
        if (bankNameFormParamValues == null) {
            bankNameFormParamValues = new LinkedList<>();
            formParams.put("BN", bankNameFormParamValues);
        }
        // A null from the getter is still added, so the key is sent with a null value and is not
        // dropped.
        bankNameFormParamValues.add(bankNameFormParam);
        String routingNumberFormParam = bankAccount.getRoutingNumber();
        List<String> routingNumberFormParamValues = formParams.get("RN");
        if (routingNumberFormParamValues == null) {
            routingNumberFormParamValues = new LinkedList<>();
            formParams.put("RN", routingNumberFormParamValues);
        }
        routingNumberFormParamValues.add(routingNumberFormParam);
        String accountNumberFormParam = bankAccount.getAccountNumber();
        List<String> accountNumberFormParamValues = formParams.get("BAN");
        if (accountNumberFormParamValues == null) {
            accountNumberFormParamValues = new LinkedList<>();
            formParams.put("BAN", accountNumberFormParamValues);
        }
        accountNumberFormParamValues.add(accountNumberFormParam);
        HttpEntity<?> httpEntity = HttpEntity.EMPTY;
        Map<String, String> linkedBankAccountFormParams = new LinkedHashMap<>(formParams.size());
        // Only the first value of each list is kept; each list here holds exactly one entry, so
        // nothing is lost.
        for (Map.Entry<String, List<String>> formParamEntry : formParams.entrySet()) {
            linkedBankAccountFormParams.put(formParamEntry.getKey(), formParamEntry.getValue().get(0));
        }
        httpEntity = new HttpEntity<>(linkedBankAccountFormParams, httpHeaders);
        RestTemplate restTemplate = createRestTemplate();
        // The result is the Success field alone; a reply without it deserializes to false.
        return restTemplate
                .exchange(url, HTTP_METHOD, httpEntity, Response.class)
                .getBody()
                .success;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @SuppressWarnings("unused")
    public static class Response {

        /**
         * Because unknown properties are ignored, every other field in the reply is skipped.
         */
        @JsonProperty("Success") public boolean success;
    }
}
