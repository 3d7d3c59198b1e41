/*
 * Jackson-mapped response holding a success flag, a CSRF token and a pair of anti-forgery tokens
 * (form and cookie), exposed through read-only getters and a debug string.
 */
package com.valtavio.consumer.features.authentication.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Unknown JSON properties are skipped, so extra server fields do not make deserialization fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CsrfTokenResponse {

  // Aliases
  public static final String ALIAS_SUCCEEDED = "S";
  public static final String ALIAS_ANTI_FORGERY_FORM_TOKEN = "F";
  public static final String ALIAS_ANTI_FORGERY_COOKIE_TOKEN = "FC";
  public static final String ALIAS_CSRF_TOKEN = "T";

  /**
   * A missing S key leaves this false, because a primitive boolean defaults to false and Jackson
   * only assigns keys it finds.
   */
  @JsonProperty(value = ALIAS_SUCCEEDED)
  public boolean succeeded;

  @JsonProperty(value = ALIAS_CSRF_TOKEN)
  public String csrfToken;

  @JsonProperty(value = ALIAS_ANTI_FORGERY_FORM_TOKEN)
  public String antiForgeryFormToken;

  @JsonProperty(value = ALIAS_ANTI_FORGERY_COOKIE_TOKEN)
  public String antiForgeryCookieToken;

  public boolean didSucceed() {
    return succeeded;
  }

  public String getCsrfToken() {
    return csrfToken;
  }

  public String getAntiForgeryFormToken() {
    return antiForgeryFormToken;
  }

  public String getAntiForgeryCookieToken() {
    return antiForgeryCookieToken;
  }

  @Override
  public String toString() {
    // Prints all four fields, token values included, as a brace-delimited list; null tokens appear
    // as the text null.
    StringBuilder sb = new StringBuilder();
    sb.append("{ succeeded: ").append(succeeded).append(", ");
    sb.append("csrfToken: ").append(csrfToken).append(", ");
    sb.append("antiForgeryFormToken: ").append(antiForgeryFormToken).append(", ");
    sb.append("antiForgeryCookieToken: ").append(antiForgeryCookieToken).append(" }");
    return sb.toString();
  }

}
