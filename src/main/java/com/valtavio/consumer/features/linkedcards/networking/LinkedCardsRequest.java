/*
 * Fetches the consumer's linked cards with a GET to Consumer/LinkedCards under apiUrl, passing
 * smc=true as a query parameter, and deserializes the response array into a LinkedCardList.
 */
package com.valtavio.consumer.features.linkedcards.networking;

import com.valtavio.consumer.features.linkedcards.models.LinkedCardList;
import com.valtavio.consumer.networking.NetworkRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class LinkedCardsRequest extends NetworkRequest<LinkedCardList> {
	public static final HttpMethod HTTP_METHOD = HttpMethod.GET;

	public LinkedCardsRequest(Params params) {
		super(params);
	}

	@Override
	public LinkedCardList loadDataFromNetwork() throws Exception {
		UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(apiUrl);
		builder.pathSegment("Consumer", "LinkedCards");
		builder.queryParam("smc", true);
		String urlString = builder.build().toUriString();

		// Carries the inherited headers and no body, since a GET needs none.
		HttpEntity<?> requestEntity = new HttpEntity<>(null, httpHeaders);
		RestTemplate restTemplate = NetworkRequest.createRestTemplate();
		ResponseEntity<LinkedCardList> responseEntity = restTemplate.exchange(urlString, HTTP_METHOD, requestEntity, LinkedCardList.class);
		// The body can be null when the server returns no content, so callers cannot count on
		// getting a list.
		return responseEntity.getBody();
	}

}
