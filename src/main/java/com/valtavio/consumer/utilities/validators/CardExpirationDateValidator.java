/*
 * Checks an MMYY card expiry string against the injected currentDate. It returns STATUS_TOO_OLD
 * only for months before the current one, so a card expiring this month still passes.
 */
package com.valtavio.consumer.utilities.validators;

import java.util.Calendar;

import timber.log.Timber;

public class CardExpirationDateValidator implements Validator {

    public Calendar currentDate;

    public CardExpirationDateValidator(Calendar currentDate) {
        this.currentDate = currentDate;
    }

    @Override
    public int validate(String s) {
        try {
            // The first two characters are the month, converted to Calendar's zero-based index,
            // and the rest are added to 2000 as the year. "1305" gives month index 12 and is
            // rejected. Any parse or substring failure, including on null, also yields
            // STATUS_INCORRECT_FORMAT.
            int    year = Integer.parseInt(s.substring(2)) + 2000;
            int   month = Integer.parseInt(s.substring(0, 2)) - 1;
            if (month < Calendar.JANUARY || month > Calendar.DECEMBER) {
                return STATUS_INCORRECT_FORMAT;
            }
            return validate(year, month);
        } catch (Exception e) {
            Timber.e(e);
            return STATUS_INCORRECT_FORMAT;
        }
    }

    public int validate(int year, int month) {
        if (year < currentDate.get(Calendar.YEAR)) {
            return STATUS_TOO_OLD;
        } else if (year == currentDate.get(Calendar.YEAR) && month < currentDate.get(Calendar.MONTH)) {
            return STATUS_TOO_OLD;
        } else {
            return STATUS_OK;
        }
    }
}
