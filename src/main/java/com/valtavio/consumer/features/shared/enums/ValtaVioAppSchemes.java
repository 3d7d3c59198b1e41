/*
 * Holds one scheme string constant, valtavio, and nothing else.
 */
package com.valtavio.consumer.features.shared.enums;

public final class ValtaVioAppSchemes {
  public static final String CONSUMER = "valtavio";
}
