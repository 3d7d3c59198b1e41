/*
 * Holds four rebate totals (lifetime, year, month and week to date) that Jackson reads from JSON
 * under short key aliases, and passes them between Android components as a Parcelable. Jackson
 * creates the object through the no-argument constructor and fills the public fields, skipping
 * unknown keys. writeToParcel and the Parcel constructor handle the four values in one fixed
 * order, and that order must match on both sides. A total whose key is missing from the JSON stays
 * null.
 */
package com.valtavio.consumer.features.wallet.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;

/**
 * Special Wallet-specific model - JSON contains the totals broken out by week,
 * month, etc.
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class RebateTotals implements Parcelable {

    public static final String ALIAS_LIFETIME_REBATES = "TR";
    public static final String ALIAS_YEAR_TO_DATE_REBATES = "RTY";
    public static final String ALIAS_MONTH_TO_DATE_REBATES = "RTM";
    public static final String ALIAS_WEEK_TO_DATE_REBATES = "RTW";

    @JsonProperty(ALIAS_LIFETIME_REBATES)
    public BigDecimal lifetimeRebates;

    @JsonProperty(ALIAS_YEAR_TO_DATE_REBATES)
    public BigDecimal yearToDateRebates;

    @JsonProperty(ALIAS_MONTH_TO_DATE_REBATES)
    public BigDecimal monthToDateRebates;

    @JsonProperty(ALIAS_WEEK_TO_DATE_REBATES)
    public BigDecimal weekToDateRebates;

    public RebateTotals() {
        // Required by Jackson
    }

    public BigDecimal getLifetimeRebates() {
        return lifetimeRebates;
    }

    public BigDecimal getMonthToDateRebates() {
        return monthToDateRebates;
    }

    public BigDecimal getWeekToDateRebates() {
        return weekToDateRebates;
    }

    public BigDecimal getYearToDateRebates() {
        return yearToDateRebates;
    }

    @Override
    public String toString() {
        // A total that is absent prints as "null", so the string stays readable for any partial
        // response.
        String rebateTotalsString = "{ ";

        rebateTotalsString += "lifetimeRebates: " + lifetimeRebates + ", ";
        rebateTotalsString += "yearToDateRebates: " + yearToDateRebates + ", ";
        rebateTotalsString += "monthToDateRebates: " + monthToDateRebates + ", ";
        rebateTotalsString += "weekToDateRebates: " + weekToDateRebates + " }";

        return rebateTotalsString;
    }

    // Parcelable implementation
    // 1) Describe contents
    @Override
    public int describeContents() {
        // Returns 0 because only Serializable values are written and no file descriptors.
        return 0;
    }

    // 2) Write to parcel
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order here must match the read order in the Parcel constructor. A swap would
        // silently put one total into another's field.
        out.writeSerializable(lifetimeRebates);
        out.writeSerializable(yearToDateRebates);
        out.writeSerializable(monthToDateRebates);
        out.writeSerializable(weekToDateRebates);
    }

    // 3) Creator
    public static final Parcelable.Creator<RebateTotals> CREATOR = new Parcelable.Creator() {
        public RebateTotals createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which reads the fields back in write order.
            return new RebateTotals(in);
        }

        public RebateTotals[] newArray(int size) {
            return new RebateTotals[size];
        }
    };

    // 4) Parcel constructor to create an instance
    public RebateTotals(Parcel in) {
        // Each cast holds because writeToParcel wrote exactly these four BigDecimal fields in this
        // same order.
        lifetimeRebates = (BigDecimal) in.readSerializable();
        yearToDateRebates = (BigDecimal) in.readSerializable();
        monthToDateRebates = (BigDecimal) in.readSerializable();
        weekToDateRebates = (BigDecimal) in.readSerializable();
    }

}
