/*
 * Fetches the payment info for one issued gift card. It sends a GET to
 * Consumer/eCards/ActivationURL/{giftCardGuid} using the base class's URL, headers and
 * RestTemplate, and maps the JSON reply onto GiftCard.PaymentInfo.
 */
package com.valtavio.consumer.features.giftcards.networking;

import com.valtavio.consumer.features.giftcards.models.GiftCard;
import com.valtavio.consumer.networking.NetworkRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class GetGiftCardPaymentInfoRequest extends NetworkRequest<GiftCard.PaymentInfo> {
    public static final HttpMethod HTTP_METHOD = HttpMethod.GET;

    /**
     * Set once by the constructor and placed as the last path segment; the field is public and not
     * final.
     */
    public String giftCardGuid;

    public GetGiftCardPaymentInfoRequest(Params params, String giftCardGuid) {
        super(params);
        this.giftCardGuid = giftCardGuid;
    }

    @Override
    public GiftCard.PaymentInfo loadDataFromNetwork() throws Exception {
        UriComponentsBuilder uriBuilder = UriComponentsBuilder.fromUriString(apiUrl);
        // Each argument becomes one encoded path segment, so giftCardGuid cannot add extra levels.
        uriBuilder.pathSegment("Consumer", "eCards", "ActivationURL", giftCardGuid);
        String uri = uriBuilder.build().toUriString();

        HttpEntity<String> entity = new HttpEntity<>(null, httpHeaders);

        RestTemplate restTemplate = createRestTemplate();
        ResponseEntity<GiftCard.PaymentInfo> response = restTemplate.exchange(uri, HTTP_METHOD, entity, GiftCard.PaymentInfo.class);
        // A reply with no body yields null.
        return response.getBody();
    }
}
