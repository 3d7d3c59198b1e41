/*
 * Checks string length only, returning STATUS_TOO_SHORT for null or short input and
 * STATUS_TOO_LONG above the maximum. Its subclasses call it first and add their own format checks.
 */
package com.valtavio.consumer.utilities.validators;

public class LengthValidator implements Validator {

    public int minimumRequiredLength;
    public int maximumAllowedLength = 0;

    public LengthValidator(int minimumRequiredLength, int maximumAllowedLength) {
        this.minimumRequiredLength = minimumRequiredLength;
        // A maximum of zero or less leaves the field at 0, which turns off the upper bound;
        // PasswordValidator passes 0 for this.
        if (maximumAllowedLength > 0) {
            this.maximumAllowedLength = maximumAllowedLength;
        }
    }

    @Override
    public int validate(String s) {
        if (s == null || s.length() < minimumRequiredLength) {
            return Validator.STATUS_TOO_SHORT;
        } else if (this.maximumAllowedLength > 0 && s.length() > this.maximumAllowedLength) {
            return Validator.STATUS_TOO_LONG;
        } else {
            return Validator.STATUS_OK;
        }
    }
}
