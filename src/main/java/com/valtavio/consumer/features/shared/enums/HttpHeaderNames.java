/*
 * Collects HTTP header names as string constants so request code shares one spelling of each. The
 * class has no state or methods.
 */
package com.valtavio.consumer.features.shared.enums;

public final class HttpHeaderNames {
  public static final String ACCEPT = "Accept";
  public static final String ACCEPT_ENCODING = "Accept-Encoding";
  /**
   * The value is the header name itself, not a token.
   */
  public static final String ANTIFORGERY_TOKEN = "__RequestVerificationToken";
  public static final String API_KEY = "x-api-key";
  public static final String AUTHORIZATION = "Authorization";
  public static final String CSRF_TOKEN = "X-CSRF-Token";
  public static final String DEVICE_GUID = "DeviceGUID";
  public static final String REFERER = "Referer";
  public static final String TIMEZONE_OFFSET = "X-TimezoneOffset";
  public static final String USER_AGENT = "User-Agent";
}
