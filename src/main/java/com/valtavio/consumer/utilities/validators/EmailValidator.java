/*
 * Checks that an email address is 1 to 100 characters long, then that it matches Android's
 * Patterns.EMAIL_ADDRESS. A string of acceptable length that fails the pattern returns
 * STATUS_INCORRECT_FORMAT.
 */
package com.valtavio.consumer.utilities.validators;

import android.util.Patterns;

public class EmailValidator extends LengthValidator {

    public EmailValidator() {
        super(1, 100);
    }

    @Override
    public int validate(String s) {
        int firstCheck = super.validate(s);
        if (firstCheck == Validator.STATUS_OK) {
            if (Patterns.EMAIL_ADDRESS.matcher(s).matches()) {
                return Validator.STATUS_OK;
            } else {
                return Validator.STATUS_INCORRECT_FORMAT;
            }
        } else {
            return firstCheck;
        }
    }
}
