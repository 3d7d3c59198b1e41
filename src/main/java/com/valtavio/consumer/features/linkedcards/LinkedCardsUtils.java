/*
 * Updates the selected flag of every card in a list in place, so that cards matching a given card
 * are selected and all the rest are cleared.
 */
package com.valtavio.consumer.features.linkedcards;

import androidx.annotation.NonNull;

import com.valtavio.consumer.features.linkedcards.models.LinkedCard;

import java.util.List;

public final class LinkedCardsUtils {

    /**
     * Cards match only when both share a type id. For example, when selecting a type-2 card with
     * guid g, a type-1 card in the list is cleared, and every type-2 card with guid g, duplicates
     * included, is selected. A null key on the card to select selects nothing.
     */
    public static void selectLinkedCard(@NonNull List<LinkedCard> allLinkedCards,
                                        @NonNull LinkedCard linkedCardToSelect) {
        for (int i = 0; i < allLinkedCards.size(); i++) {

            if (linkedCardToSelect.getCardTypeId() == 1 &&
                    allLinkedCards.get(i).getCardTypeId() == 1) {
                // Card type 1 is matched by spending account

                if (linkedCardToSelect.getSpendingAccountGuid() != null
                        && linkedCardToSelect.getSpendingAccountGuid().equals(allLinkedCards.get(i).getSpendingAccountGuid())) {
                    allLinkedCards.get(i).setSelected(true);
                } else {
                    allLinkedCards.get(i).setSelected(false);
                }
                continue;
            }

            if (linkedCardToSelect.getCardTypeId() == 2 &&
                    allLinkedCards.get(i).getCardTypeId() == 2) {
                // Card type 2 is matched by card guid
                if (linkedCardToSelect.getGuid() != null
                        && linkedCardToSelect.getGuid().equals(allLinkedCards.get(i).getGuid())) {
                    allLinkedCards.get(i).setSelected(true);
                } else {
                    allLinkedCards.get(i).setSelected(false);
                }
                continue;
            }

            // This is reached for cards whose type differs from the one to select, and for any
            // type other than 1 and 2.
            allLinkedCards.get(i).setSelected(false);
        }
    }
}
