/*
 * Submits a gift-card purchase: it POSTs the order's fields as a flat map to Consumer/eCards/V2.
 * It expects no body back, so success means only that the exchange did not throw. The result of
 * the purchase is looked up afterwards by reference number, which GetGiftCardOrderStatusRequest
 * uses.
 */
package com.valtavio.consumer.features.giftcards.networking;

import com.valtavio.consumer.features.giftcards.models.GiftCardPurchaseOrder;
import com.valtavio.consumer.networking.NetworkRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

import java.util.Map;

/**
 * Void as the result type means a successful call produces null.
 */
public class PlaceGiftCardOrderRequest extends NetworkRequest<Void> {
    public static final HttpMethod HTTP_METHOD = HttpMethod.POST;

    public PlaceGiftCardOrderRequest(Params params, GiftCardPurchaseOrder giftCardPurchaseOrder) {
        super(params);
        this.giftCardPurchaseOrder = giftCardPurchaseOrder;
    }

    public GiftCardPurchaseOrder getGiftCardPurchaseOrder() {
        return giftCardPurchaseOrder;
    }

    /**
     * Final, so the order sent cannot be swapped after construction, though its own fields can
     * still change before the request runs.
     */
    public final GiftCardPurchaseOrder giftCardPurchaseOrder;

    @Override
    public Void loadDataFromNetwork() throws Exception {
        UriComponentsBuilder uriBuilder = UriComponentsBuilder.fromUriString(apiUrl);
        uriBuilder.pathSegment("Consumer", "eCards", "V2");
        String uri = uriBuilder.build().toUriString();

        // The keys repeat GiftCardPurchaseOrder's alias strings. userGuid and the merchant-group
        // fields are not sent.
        MultiValueMap<String, Object> parameters = new LinkedMultiValueMap<>();
        parameters.add("REFNO", giftCardPurchaseOrder.getReferenceNumber());
        // PM goes as the int code 1 or 2, and AMT as the BigDecimal, so the body converter decides
        // their JSON form.
        parameters.add("PM", giftCardPurchaseOrder.getPaymentMethodType());
        parameters.add("PCGUID", giftCardPurchaseOrder.getPaymentMethodGuid());
        parameters.add("MGUID", giftCardPurchaseOrder.getMerchantGuid());
        parameters.add("AMT", giftCardPurchaseOrder.getAmount());
        parameters.add("AGID", giftCardPurchaseOrder.getAggregatorId());
        parameters.add("CID", giftCardPurchaseOrder.getFisClientId());
        // Each key was added once, so toSingleValueMap loses nothing and gives a plain Map that
        // the RestTemplate converters serialize as the request body.
        HttpEntity<Map<String, Object>> entity = new HttpEntity<>(parameters.toSingleValueMap(), httpHeaders);

        RestTemplate restTemplate = createRestTemplate();
        ResponseEntity<Void> response = restTemplate.exchange(uri, HTTP_METHOD, entity, Void.class);
        // The Void type means this is always null on success; server errors surface as exceptions
        // from exchange.
        return response.getBody();
    }
}
