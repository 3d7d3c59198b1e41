/*
 * Fetches merchant suggestions for a typed text with a GET to v1/search/merchants/suggesters on
 * the inherited apiUrl. It sends the inherited headers and returns the deserialized
 * MerchantSuggestionList from the response body.
 */
package com.valtavio.consumer.features.search.networking;

import com.valtavio.consumer.features.search.models.MerchantSuggestionList;
import com.valtavio.consumer.networking.NetworkRequest;

import java.net.URI;
import java.net.URLEncoder;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestOperations;
import org.springframework.web.util.UriComponentsBuilder;

public class MerchantSuggestionsRequest extends NetworkRequest<MerchantSuggestionList> {

	public static final HttpMethod HTTP_METHOD = HttpMethod.GET;

	public final String textToSearch;

	public MerchantSuggestionsRequest(Params params, String textToSearch) {

		super(params);
		this.textToSearch = textToSearch;
	}

	@Override
	public MerchantSuggestionList loadDataFromNetwork() throws Exception {

		UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(apiUrl);
		builder.pathSegment("v1", "search", "merchants", "suggesters");
		// textToSearch must be non-null here, since encode rejects null. Spaces come out as "%20"
		// rather than "+", so "pizza hut" is sent as "pizza%20hut".
		builder.queryParam("q", URLEncoder.encode(textToSearch, "UTF-8").replace("+", "%20"));
		// build(true) keeps the pre-encoded value as it is instead of encoding its "%" again.
		final URI url = builder.build(true).toUri();

		HttpEntity<?> requestBody = new HttpEntity<>(null, this.httpHeaders);
		RestOperations restOperations = NetworkRequest.createRestTemplate();
		ResponseEntity<MerchantSuggestionList> response = restOperations.exchange(url, HTTP_METHOD, requestBody, MerchantSuggestionList.class);

		return response.getBody();
	}

}
