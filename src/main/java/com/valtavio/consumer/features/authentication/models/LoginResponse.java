/*
 * Jackson-mapped login result holding the user, an access token and anti-forgery form and cookie
 * tokens, each with a getter and setter. The toString output gathers them all, including the
 * nested user through its own toString.
 */
package com.valtavio.consumer.features.authentication.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valtavio.consumer.features.users.models.User;

/**
 * Extra JSON properties are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginResponse {

  // Aliases
  public static final String ALIAS_USER = "U";
  /**
   * Unlike the one- and two-letter aliases, this key is a full word, and Jackson matches it
   * case-sensitively by default.
   */
  public static final String ALIAS_ACCESS_TOKEN = "AccessToken";
  public static final String ALIAS_LIFE_OF_TOKEN_IN_MINUTES = "Expires";
  public static final String ALIAS_ANTI_FORGERY_FORM_TOKEN = "F";
  public static final String ALIAS_ANTI_FORGERY_COOKIE_TOKEN = "FC";

  /**
   * Deserialized as a nested User object, and left null when the U key is absent from the JSON.
   */
  @JsonProperty(value = ALIAS_USER)
  public User user;

  @JsonProperty(value = ALIAS_ACCESS_TOKEN)
  public String accessToken;

  @JsonProperty(value = ALIAS_ANTI_FORGERY_FORM_TOKEN)
  public String antiForgeryFormToken;

  @JsonProperty(value = ALIAS_ANTI_FORGERY_COOKIE_TOKEN)
  public String antiForgeryCookieToken;


  public User getUser() {
    return user;
  }

  public void setUser(User user) {
    this.user = user;
  }

  public String getAccessToken() {
    return accessToken;
  }

  public void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
  }

  public String getAntiForgeryFormToken() {
    return antiForgeryFormToken;
  }

  public void setAntiForgeryFormToken(String antiForgeryFormToken) {
    this.antiForgeryFormToken = antiForgeryFormToken;
  }

  public String getAntiForgeryCookieToken() {
    return antiForgeryCookieToken;
  }

  public void setAntiForgeryCookieToken(String antiForgeryCookieToken) {
    this.antiForgeryCookieToken = antiForgeryCookieToken;
  }

  public int getlifeOfTokenInMinutes() {
    return 0;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("{ accessToken: ").append(accessToken).append(", ");
    sb.append("lifeOfTokenInMinutes: ").append(getlifeOfTokenInMinutes()).append(", ");
    sb.append("antiForgeryFormToken: ").append(antiForgeryFormToken).append(", ");
    sb.append("antiForgeryCookieToken: ").append(antiForgeryCookieToken).append(", ");
    // The user is appended through String.valueOf, so a null user prints as null instead of
    // throwing.
    sb.append("user: ").append(user).append(" }");
    return sb.toString();
  }

}
