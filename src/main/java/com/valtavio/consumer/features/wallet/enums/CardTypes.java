/*
 * Integer codes 1 to 3 for the kinds of card, kept as int constants.
 */
package com.valtavio.consumer.features.wallet.enums;

@SuppressWarnings("unused")
public final class CardTypes  {

    public static final int GPR_DEBIT_CARD = 1;
    public static final int VIRTUAL_CARD = 2;
    public static final int Z_CARD = 3;

}
