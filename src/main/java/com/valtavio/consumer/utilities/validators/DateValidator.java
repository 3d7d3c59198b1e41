/*
 * Validates a date given as year/month/day, rejecting years before oldestValidYear with
 * STATUS_TOO_OLD. Dates later than minNumberOfYearsAgo years before today are rejected with
 * STATUS_TOO_RECENT.
 */
package com.valtavio.consumer.utilities.validators;

import java.util.Calendar;
import java.util.GregorianCalendar;

import timber.log.Timber;

public class DateValidator implements Validator {

    public int oldestValidYear;
    public int minNumberOfYearsAgo;

    public DateValidator(int oldestValidYear, int minNumberOfYearsAgo) {
        this.oldestValidYear = oldestValidYear;
        this.minNumberOfYearsAgo = minNumberOfYearsAgo;
    }

    @Override
    public int validate(String s) {
        try {
            String[] parts  = s.split("/");
            // The parts are read as year, month and day in that order. The month is passed to
            // GregorianCalendar unchanged, so it is zero-based. Fewer than three parts, or a part
            // that is not a number, gives STATUS_INCORRECT_FORMAT.
            return validate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        } catch (Exception e) {
            Timber.e(e);
            return STATUS_INCORRECT_FORMAT;
        }
    }

    public int validate(int year, int month, int day) {
        if (year < oldestValidYear) {
            return STATUS_TOO_OLD;
        }

        Calendar recency = Calendar.getInstance();
        // The cutoff is today at 00:01, moved back minNumberOfYearsAgo years, while the checked
        // date is set to 00:00. A date falling on the cutoff day is therefore not after it and
        // passes.
        recency.set(Calendar.HOUR_OF_DAY, 0);
        recency.set(Calendar.MINUTE, 1);
        recency.add(Calendar.YEAR, -minNumberOfYearsAgo);

        Calendar dateCal = new GregorianCalendar(year, month, day);
        dateCal.set(Calendar.HOUR_OF_DAY, 0);
        dateCal.set(Calendar.MINUTE, 0);

        if (dateCal.after(recency)) {
            return STATUS_TOO_RECENT;
        }

        return STATUS_OK;
    }

}
