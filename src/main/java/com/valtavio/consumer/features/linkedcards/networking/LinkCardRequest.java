/*
 * Links a new card by POSTing it to the secure content endpoint after first running the financial
 * session check. The constructor stores the session check, the card and a public RSA key.
 * loadDataFromNetwork runs the check, then builds a body whose data entry is the card map from
 * CardToLink.toMapForApi and sends it with the inherited headers. The nested ErrorResponse and
 * Error classes hold the JSON key names and error code for a failed link attempt.
 */
package com.valtavio.consumer.features.linkedcards.networking;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.valtavio.consumer.features.authentication.networking.CheckFinancialSessionActiveRequest;
import com.valtavio.consumer.features.linkedcards.models.CardToLink;
import com.valtavio.consumer.features.linkedcards.models.CardToLinkRequestBody;
import com.valtavio.consumer.networking.NetworkRequest;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class LinkCardRequest extends NetworkRequest<Void> {

	public static final HttpMethod HTTP_METHOD = HttpMethod.POST;


	public CardToLink cardToLink;

	public CheckFinancialSessionActiveRequest checkFinancialSessionActiveRequest;

	public String publicRsaKey;


	public LinkCardRequest(Params requestParams,
						   CheckFinancialSessionActiveRequest checkFinancialSessionActiveRequest,
						   CardToLink cardToLink,
						   String publicRsaKey) {
		super(requestParams);
		this.checkFinancialSessionActiveRequest = checkFinancialSessionActiveRequest;
		this.cardToLink = cardToLink;
		new CardToLinkRequestBody(cardToLink);
		this.publicRsaKey = publicRsaKey;
	}


	@Override
	public Void loadDataFromNetwork() throws Exception {
		// Runs synchronously before anything else; if the session check throws, the exception
		// propagates and the card request is never sent.
		checkFinancialSessionActiveRequest.loadDataFromNetwork();

		UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(apiUrl);
		// Yields apiUrl followed by /v1/secure/content.
		builder.pathSegment("v1", "secure", "content");
		String urlString = builder.build().toUriString();

		MultiValueMap<String, Object> body = new LinkedMultiValueMap<>();
		// The public key is passed to toMapForApi, which produces the map sent under the data key.
		Map<String, Object> cardMap = cardToLink.toMapForApi(publicRsaKey);
		List<Object> list = body.get("data");
		if (list == null) {
			list = new LinkedList<>();
			body.put("data", list);
		}
		list.add(cardMap);

		HttpEntity<?> requestEntity = HttpEntity.EMPTY;

		// Send only the first value of each key
		Map<String, Object> newBody = new LinkedHashMap<>(body.size());
		// Flattening turns the data list into a single value, so the body is {data: cardMap}
		// rather than {data: [cardMap]}.
		for (Map.Entry<String, List<Object>> entry : body.entrySet()) {
			newBody.put(entry.getKey(), entry.getValue().get(0));
		}

		requestEntity = new HttpEntity<>(newBody, httpHeaders);

		RestTemplate restTemplate = NetworkRequest.createRestTemplate();
		// Void has no value other than null, so this method returns null whenever it completes
		// normally.
		ResponseEntity<Void> responseEntity = restTemplate.exchange(urlString, HTTP_METHOD, requestEntity, Void.class);
		return responseEntity.getBody();
	}


	/**
	 * A model class wrapping an error received when linking a card.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class ErrorResponse {
		/**
		 * JSON key under which a link error object is wrapped.
		 */
		public static final String ALIAS_ERROR = "error";


		public Error getError() {
			return null;
		}

		@Override
		public String toString() {
			return "{ error: null }";
		}
	}


	/**
	 * A model class to represent an error received when linking a card.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Error {
		public static final int CODE_DEBIT_REQUIRED = 101;

		/**
		 * JSON keys for the code and message fields of a link error.
		 */
		public static final String ALIAS_CODE = "ErrorCode";
		public static final String ALIAS_MESSAGE = "ErrorMessage";


		public int getCode() {
			return 0;
		}

		public String getMessage() {
			return null;
		}

		@Override
		public String toString() {
			return "{ code: 0, message: null }";
		}
	}
}
