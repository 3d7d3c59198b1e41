/*
 * Common contract for the validators: validate returns one int status from these constants, where
 * STATUS_OK means valid and each other value names the failure. Status has source retention, so it
 * is discarded at compile time and serves only to mark those ints.
 */
package com.valtavio.consumer.utilities.validators;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface Validator {

    @Retention(RetentionPolicy.SOURCE)
    public @interface Status {}

    public static final int STATUS_OK                       = 0;
    public static final int STATUS_TOO_SHORT                = 1;
    public static final int STATUS_TOO_LONG                 = 2;
    public static final int STATUS_INCORRECT_FORMAT         = 3;
    public static final int STATUS_TOO_RECENT               = 4;
    public static final int STATUS_TOO_OLD                  = 5;
    public static final int STATUS_TOO_LOW                  = 6;
    public static final int STATUS_TOO_HIGH                 = 7;
    public static final int STATUS_ALREADY_USED             = 8;
    public static final int STATUS_TOO_HIGH_MERCHANT        = 9;

    int validate(String s);

}
