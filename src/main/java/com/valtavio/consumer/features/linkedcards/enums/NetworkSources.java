/*
 * Holds the integer codes MASTERCARD and VISA as plain constants.
 */
package com.valtavio.consumer.features.linkedcards.enums;

public final class NetworkSources {

    public static final int MASTERCARD = 3;
    public static final int VISA = 1;
}
