/*
 * Strips every non-digit and requires exactly ten digits to remain, so "(555) 123-4567" passes;
 * null gives STATUS_TOO_SHORT.
 */
package com.valtavio.consumer.utilities.validators;

public class PhoneNumberValidator extends LengthValidator {

    public PhoneNumberValidator() { super(10, 10); }

    @Override
    public int validate(String s) {
        if (s != null) {
            return super.validate(s.replaceAll("\\D+", ""));
        } else {
            return STATUS_TOO_SHORT;
        }
    }
}
