/*
 * Asks the server for the state of a placed gift-card order, keyed by the order's reference
 * number. It sends a GET to Consumer/eCards/Status/{referenceNumber} with the shared headers and
 * parses the reply as a GiftCardPurchaseResponse. The retry constants describe a polling budget
 * but are not applied by this class.
 */
package com.valtavio.consumer.features.giftcards.networking;

import com.valtavio.consumer.features.giftcards.models.GiftCardPurchaseOrder;
import com.valtavio.consumer.features.giftcards.models.GiftCardPurchaseResponse;
import com.valtavio.consumer.networking.NetworkRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class GetGiftCardOrderStatusRequest extends NetworkRequest<GiftCardPurchaseResponse> {
    public static final HttpMethod HTTP_METHOD = HttpMethod.GET;
    /**
     * Together these allow 12 retries spaced 5000 ms apart, about 60 seconds of polling.
     */
    public static final int RETRY_INTERVAL_IN_MILLISECONDS = 5000;
    public static final int LIMIT_MAX_RETRY = 12;

    /**
     * The final field fixes the order for the life of the request. Only its reference number is
     * read.
     */
    public final GiftCardPurchaseOrder giftCardPurchaseOrder;

    public GetGiftCardOrderStatusRequest(Params params, GiftCardPurchaseOrder giftCardPurchaseOrder) {
        super(params);
        this.giftCardPurchaseOrder = giftCardPurchaseOrder;

    }

    @Override
    public GiftCardPurchaseResponse loadDataFromNetwork() throws Exception {
        UriComponentsBuilder uriBuilder = UriComponentsBuilder.fromUriString(apiUrl);
        // The reference number must already be set on the order. A null value here would leave the
        // status path without a key.
        uriBuilder.pathSegment("Consumer", "eCards", "Status", giftCardPurchaseOrder.getReferenceNumber());
        String uri = uriBuilder.build().toUriString();

        HttpEntity<String> entity = new HttpEntity<>(null, httpHeaders);

        RestTemplate restTemplate = createRestTemplate();
        ResponseEntity<GiftCardPurchaseResponse> response = restTemplate.exchange(uri, HTTP_METHOD, entity, GiftCardPurchaseResponse.class);
        // The response's giftCardPurchaseOrder is not attached here, so callers that need it must
        // set it themselves.
        return response.getBody();
    }
}
