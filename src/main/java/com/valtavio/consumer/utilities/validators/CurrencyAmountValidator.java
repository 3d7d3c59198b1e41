/*
 * Parses a typed dollar amount and checks it against a minimum, a maximum and a merchant maximum,
 * which default to zero, Integer.MAX_VALUE and Integer.MAX_VALUE. Format is checked first from the
 * split on "." and only then are the digits parsed. The bounds are compared in the order min, max,
 * merchant max, so the first one that fails decides the status.
 */
package com.valtavio.consumer.utilities.validators;

import java.math.BigDecimal;

import timber.log.Timber;

public class CurrencyAmountValidator implements Validator {

    public BigDecimal minAmount = BigDecimal.ZERO;
    public BigDecimal maxAmount = new BigDecimal(Integer.MAX_VALUE);
    public BigDecimal maxMerchantAmount = new BigDecimal(Integer.MAX_VALUE);

    public BigDecimal getMaxAmount() { return maxAmount; }

    public BigDecimal getMaxMerchantAmount() { return maxMerchantAmount; }

    public BigDecimal getMinAmount() { return minAmount; }

    public CurrencyAmountValidator() { }

    public CurrencyAmountValidator(BigDecimal maxAmount) {
        this.maxAmount = maxAmount;
    }

    public CurrencyAmountValidator(BigDecimal minAmount, BigDecimal maxAmount) {
        this.minAmount = minAmount;
        this.maxAmount = maxAmount;
    }

    public CurrencyAmountValidator(BigDecimal minAmount, BigDecimal maxAmount, BigDecimal maxMerchantAmount) {
        this.minAmount = minAmount;
        this.maxAmount = maxAmount;
        this.maxMerchantAmount = maxMerchantAmount;
    }

    @Override
    public int validate(String s) {
        if (s == null || s.isEmpty()) {
            return STATUS_TOO_SHORT;
        }

        // At most one decimal point is allowed, with exactly two digits after it. "12.5" and
        // "1.2.3" are rejected, while "12" and "12.50" continue. "12." splits to a single part
        // because split drops the trailing empty string, so it is accepted.
        String[] cents = s.split("\\.");
        if (cents.length == 2) {
            if (cents[1].length() != 2) {
                return STATUS_INCORRECT_FORMAT;
            }
        } else if (cents.length == 1) {
            // no decimal was input
        } else {
            return STATUS_INCORRECT_FORMAT;
        }

        try {
            // Non-digits such as "$" and "," are stripped from the dollar part only, so
            // "$1,234.56" becomes 1234.56. Cents are kept as typed, so "1.ab" reaches BigDecimal
            // and fails. "$" alone becomes an empty string, which also throws.
            String numericString = (cents.length == 2) ? cents[0].replaceAll("\\D", "") + "." + cents[1] : s.replaceAll("\\D", "");
            BigDecimal dollars = new BigDecimal(numericString);
            if (dollars.compareTo(minAmount) == -1) {
                return STATUS_TOO_LOW;
            }
            if (dollars.compareTo(maxAmount) == 1) {
                return STATUS_TOO_HIGH;
            }
            // This check runs after maxAmount, so a value above both limits reports
            // STATUS_TOO_HIGH rather than the merchant status.
            if (dollars.compareTo(maxMerchantAmount) == 1) {
                return STATUS_TOO_HIGH_MERCHANT;
            }
        } catch (NumberFormatException e) {
            Timber.e(e);
            return STATUS_INCORRECT_FORMAT;
        }

        return STATUS_OK;
    }
}
