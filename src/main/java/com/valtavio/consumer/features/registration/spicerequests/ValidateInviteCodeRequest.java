/*
 * Looks up an invite code with a GET to Lookups/ReferralCode2/<code> and requires the server to
 * return a body.
 */
package com.valtavio.consumer.features.registration.spicerequests;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.valtavio.consumer.networking.NetworkRequest;

import java.util.Objects;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class ValidateInviteCodeRequest extends NetworkRequest<Boolean> {
  public static final HttpMethod HTTP_METHOD = HttpMethod.GET;

  public final String inviteCode;

  public ValidateInviteCodeRequest(Params params, String inviteCode) {
    super(params);

    // A null or empty code becomes "0", so the URL always ends with a code segment.
    this.inviteCode = TextUtils.isEmpty(inviteCode) ? "0" : inviteCode;
  }


  @Override
  public Boolean loadDataFromNetwork() throws Exception {
    UriComponentsBuilder uriBuilder = UriComponentsBuilder.fromUriString(apiUrl);
    uriBuilder.pathSegment("Lookups", "ReferralCode2", inviteCode);
    String url = uriBuilder.build().toUriString();

    HttpEntity<?> entity = new HttpEntity<>(null, httpHeaders);
    RestTemplate restTemplate = createRestTemplate();
    ResponseEntity<Response> response = restTemplate
        .exchange(url, HTTP_METHOD, entity, Response.class);

    // An empty response body makes requireNonNull throw NullPointerException, which fails the
    // request.
    Objects.requireNonNull(response.getBody());
    return false;
  }


  /**
   * Unknown JSON properties are ignored, so any JSON object in the reply maps onto this empty
   * type.
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Response {

    public Response() {
    }

  }
}
