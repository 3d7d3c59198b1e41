/*
 * Holds one host string constant, close, and nothing else.
 */
package com.valtavio.consumer.features.shared.enums;

public final class ValtaVioAppHosts {
  public static final String CLOSE = "close";
}
