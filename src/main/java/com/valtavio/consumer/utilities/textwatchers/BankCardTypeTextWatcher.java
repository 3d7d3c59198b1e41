package com.valtavio.consumer.utilities.textwatchers;

import android.text.Editable;
import android.text.TextWatcher;

import io.card.payment.CardType;

/**
 * Works out the card brand from the digits typed so far and reports it to the listener each time
 * it changes, starting with the first edit.
 */
public class BankCardTypeTextWatcher implements TextWatcher {

    public interface CardTypeListener {
        void onCardTypeFound(CardType cardType);
    }

    public CardTypeListener listener;

    public CardType lastCardType = null;

    public BankCardTypeTextWatcher(CardTypeListener listener) {
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Separators such as spaces are dropped, so "4111 1111" is read as 41111111. card.io gives
        // INSUFFICIENT_DIGITS while the prefix still fits more than one brand.
        String digits = editable.toString().replaceAll("[^0-9]", "");
        CardType cardType = CardType.fromCardNumber(digits);

        if (cardType != lastCardType) {
            lastCardType = cardType;
            listener.onCardTypeFound(cardType);
        }
    }
}
