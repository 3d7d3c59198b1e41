/*
 * Loads the user's linked cards that can pay for a gift card and marks the first one as the
 * default choice. It sends a GET to Consumer/LinkedCards with two boolean query flags, parses a
 * LinkedCardList, and then flags index 0 as selected before returning the list.
 */
package com.valtavio.consumer.features.giftcards.networking;

import com.valtavio.consumer.features.linkedcards.models.LinkedCard;
import com.valtavio.consumer.features.linkedcards.models.LinkedCardList;
import com.valtavio.consumer.networking.NetworkRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class PaymentMethodsRequest extends NetworkRequest<LinkedCardList> {
    public static final HttpMethod HTTP_METHOD = HttpMethod.GET;

    public PaymentMethodsRequest(Params params) {
        super(params);
    }

    @Override
    public LinkedCardList loadDataFromNetwork() throws Exception {
        UriComponentsBuilder uriBuilder = UriComponentsBuilder.fromUriString(apiUrl);
        uriBuilder.pathSegment("Consumer", "LinkedCards");
        // The flags are sent as sa=true&smc=true and filter what the server includes in the list.
        uriBuilder.queryParam("sa", true);
        uriBuilder.queryParam("smc", true);
        String uri = uriBuilder.build().toUriString();

        HttpEntity<String> entity = new HttpEntity<>(null, httpHeaders);

        RestTemplate restTemplate = createRestTemplate();
        ResponseEntity<LinkedCardList> response = restTemplate.exchange(uri, HTTP_METHOD, entity, LinkedCardList.class);
        LinkedCardList paymentMethods = response.getBody();

        // The first card in server order becomes the preselected payment method. A null or empty
        // list is returned untouched, and the other cards' selection state is left as parsed.
        if (paymentMethods != null && paymentMethods.size() > 0) {
            LinkedCard defaultPaymentMethod = paymentMethods.get(0);
            defaultPaymentMethod.setSelected(true);
        }

        return paymentMethods;
    }
}
