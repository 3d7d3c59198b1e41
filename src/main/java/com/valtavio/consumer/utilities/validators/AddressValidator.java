/*
 * Validates a street address by first applying the 1 to 50 character length check, then requiring
 * a leading number, whitespace and at least two more words. For example, "12 Main St" passes,
 * while "Main St" returns STATUS_INCORRECT_FORMAT.
 */
package com.valtavio.consumer.utilities.validators;

import java.util.regex.Pattern;

public class AddressValidator extends LengthValidator {

    public AddressValidator() {
        super(1, 50);
    }

    @Override
    public int validate(String address) {
        int firstCheck = super.validate(address);
        if (firstCheck == Validator.STATUS_OK) {
            Pattern containsNumberAndWhiteSpace = Pattern.compile("\\d+\\s+\\w+\\s+\\w+.*");
            if (containsNumberAndWhiteSpace.matcher(address).matches()) {
                return Validator.STATUS_OK;
            } else {
                return Validator.STATUS_INCORRECT_FORMAT;
            }
        } else {
            return firstCheck;
        }
    }
}
