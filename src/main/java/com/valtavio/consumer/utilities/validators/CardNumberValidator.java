/*
 * Accepts a card number only if it is 13 to 19 characters long and CardType.fromCardNumber reports
 * CardType.VISA or CardType.MASTERCARD. A length failure is returned first, and any other type
 * gives STATUS_INCORRECT_FORMAT.
 */
package com.valtavio.consumer.utilities.validators;

import io.card.payment.CardType;

public class CardNumberValidator extends LengthValidator {

    public CardNumberValidator() {
        super(13, 19);
    }

    @Override
    public int validate(String s) {
        int lengthSuccessStatus = super.validate(s);
        if (lengthSuccessStatus != Validator.STATUS_OK) return lengthSuccessStatus;

        CardType cardType = CardType.fromCardNumber(s);

        if (CardType.VISA == cardType || CardType.MASTERCARD == cardType) {
            return Validator.STATUS_OK;
        } else {
            return Validator.STATUS_INCORRECT_FORMAT;
        }
    }
}
