package com.valtavio.consumer.features.giftcards.models;

import java.util.ArrayList;

/**
 * List of gift cards.
 */
public class GiftCardList extends ArrayList<GiftCard> {
}
