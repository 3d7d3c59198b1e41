/*
 * Removes a linked card by POSTing its GUID to Consumer/RemoveLinkedCard under apiUrl and returns
 * the Boolean the server sends back. The GUID comes from the constructor and is the only entry in
 * the body, which is sent with the inherited headers.
 */
package com.valtavio.consumer.features.linkedcards.networking;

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

public class UnlinkCardRequest extends NetworkRequest<Boolean> {

	public static final HttpMethod HTTP_METHOD = HttpMethod.POST;

	/**
	 * The GUID of the card to remove.
	 */
	public String linkedCardGuid;

	public UnlinkCardRequest(Params requestParams, String linkedCardGuid) {
		super(requestParams);
		this.linkedCardGuid = linkedCardGuid;
	}

	public String getLinkedCardGuid() {
		return linkedCardGuid;
	}

	@Override
	public Boolean loadDataFromNetwork() throws Exception {
		UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(apiUrl);
		builder.pathSegment("Consumer", "RemoveLinkedCard");
		String pathUrl = builder.build().toUriString();

		MultiValueMap<String, Object> body = new LinkedMultiValueMap<>();
		String guid = linkedCardGuid;
		List<Object> list = body.get("guid");
		if (list == null) {
			list = new LinkedList<>();
			body.put("guid", list);
		}
		list.add(guid);

		HttpEntity<?> requestEntity = HttpEntity.EMPTY;

		// Send only the first value of each key
		Map<String, Object> newBody = new LinkedHashMap<>(body.size());
		// Flattening reduces each key's list to its first value, so the body becomes {guid:
		// linkedCardGuid}; a second value added under guid would be dropped.
		for (Map.Entry<String, List<Object>> entry : body.entrySet()) {
			newBody.put(entry.getKey(), entry.getValue().get(0));
		}

		requestEntity = new HttpEntity<>(newBody, httpHeaders);

		RestTemplate restTemplate = NetworkRequest.createRestTemplate();
		// Boolean is boxed, so the result may be null if the response has no body; unboxing it
		// directly would then throw.
		ResponseEntity<Boolean> responseEntity = restTemplate.exchange(pathUrl, HTTP_METHOD, requestEntity, Boolean.class);
		return responseEntity.getBody();
	}

}
