/*
 * Enforces a password of at least eight characters containing an uppercase letter, a lowercase
 * letter and a digit, with no upper length limit. validate gives one overall status.
 * getIncorrectFormatCodes reruns validate and, on a length or format failure, lists each unmet
 * rule separately.
 */
package com.valtavio.consumer.utilities.validators;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class PasswordValidator extends LengthValidator {

    public PasswordValidator() {
        super(8, 0);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface IncorrectFormat {}

    /**
     * These codes start at 1001, apart from the Validator status values, so STATUS_TOO_SHORT (1)
     * can appear in the same list without a clash.
     */
    public static final int INCORRECT_FORMAT_NO_UPPERCASE   = 1001;
    public static final int INCORRECT_FORMAT_NO_LOWERCASE   = 1002;
    public static final int INCORRECT_FORMAT_NO_NUMBER      = 1003;

    public ArrayList<Integer> getIncorrectFormatCodes(String password) {
        int status = validate(password);

        if (STATUS_INCORRECT_FORMAT != status && STATUS_TOO_SHORT != status) {
            return new ArrayList<>();
        }

        // The lookahead inside .* makes each pattern match when its character class occurs
        // anywhere. So "abcdefg1" yields only INCORRECT_FORMAT_NO_UPPERCASE, while "abc" yields
        // STATUS_TOO_SHORT, INCORRECT_FORMAT_NO_UPPERCASE and INCORRECT_FORMAT_NO_NUMBER.
        Pattern uppercase = Pattern.compile(".*(?=.*[A-Z]).*");
        Pattern lowercase = Pattern.compile(".*(?=.*[a-z]).*");
        Pattern number    = Pattern.compile(".*(?=.*[0-9]).*");

        ArrayList<Integer> codes = new ArrayList<Integer>();

        if (STATUS_TOO_SHORT == status) codes.add(STATUS_TOO_SHORT);

        if (!uppercase.matcher(password).matches()) codes.add(INCORRECT_FORMAT_NO_UPPERCASE);
        if (!lowercase.matcher(password).matches()) codes.add(INCORRECT_FORMAT_NO_LOWERCASE);
        if (!number.matcher(password).matches())    codes.add(INCORRECT_FORMAT_NO_NUMBER);

        return codes;
    }

    @Override
    public int validate(String s) {
        int firstCheck = super.validate(s);
        if (firstCheck == Validator.STATUS_OK) {
            // The {8,} lookahead repeats the length rule. Because "." does not match line
            // terminators, a password containing a newline fails here.
            Pattern containsUpperCharacterNumberAndLowerCase = Pattern.compile(".*(?=^.{8,}$)(?=.*[0-9])(?=.*[A-Z])(?=.*[a-z]).*");
            if (containsUpperCharacterNumberAndLowerCase.matcher(s).matches()) {
                return Validator.STATUS_OK;
            } else {
                return Validator.STATUS_INCORRECT_FORMAT;
            }
        } else {
            return firstCheck;
        }
    }
}
