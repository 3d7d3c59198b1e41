/*
 * Holds one share of a transaction: a name, an amount and a percentage. The fields are read from
 * JSON under short keys and passed through a Parcel in a fixed order.
 */
package com.valtavio.consumer.features.wallet.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;

@SuppressWarnings({"WeakerAccess", "unused"})
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountTransactionAllocation implements Parcelable {

    //<editor-fold desc="Aliases">

    public static final String ALIAS_AMOUNT = "AA";
    // Short JSON keys used by the JsonProperty annotations on the fields below.
    public static final String ALIAS_NAME = "AN";
    public static final String ALIAS_PERCENTAGE = "AP";

    //</editor-fold>

    //<editor-fold desc="Properties">

    @JsonProperty(ALIAS_AMOUNT)
    public BigDecimal amount;

    @JsonProperty(ALIAS_NAME)
    public String name;

    // A byte holds -128 to 127, so a 0 to 100 percentage fits, in whole numbers only.
    @JsonProperty(ALIAS_PERCENTAGE)
    public byte percentage;

    //</editor-fold>

    //<editor-fold desc="Constructor">

    public AccountTransactionAllocation() {}

    //</editor-fold>

    //<editor-fold desc="Getters">

    public BigDecimal getAmount() { return this.amount; }

    public String getName() { return this.name; }

    public byte getPercentage() { return this.percentage; }

    //</editor-fold>

    //<editor-fold desc="Overrides">

    @Override
    @NonNull
    public String toString() {
        // For example, name Rent, amount 12.50 and percentage 25 give { name: Rent, amount: 12.50,
        // percentage: 25 }. A null name or amount prints as null.
        StringBuilder returnStringBuilder = new StringBuilder("{ name: ");

        returnStringBuilder.append(this.name).append(", ").append("amount: ");
        returnStringBuilder.append(this.amount).append(", ").append("percentage: ");
        returnStringBuilder.append(this.percentage).append(" }");

        return returnStringBuilder.toString();
    }

    //</editor-fold>

    //<editor-fold desc="Parcelable Overrides">

    @Override
    public int describeContents() { return 0; }

    // The order is name, amount, percentage, matching the Parcel constructor. The byte goes
    // through writeByte and readByte, so its value and sign are kept.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        // The Serializable form lets a null amount pass through the Parcel.
        dest.writeSerializable(this.amount);
        dest.writeByte(this.percentage);
    }

    public AccountTransactionAllocation(Parcel in) {
        this.name = in.readString();
        this.amount = (BigDecimal) in.readSerializable();
        this.percentage = in.readByte();
    }

    // AccountTransaction's readTypedList uses this to rebuild each allocation.
    public static final Parcelable.Creator<AccountTransactionAllocation> CREATOR = new Parcelable.Creator<AccountTransactionAllocation>() {

        public AccountTransactionAllocation createFromParcel(Parcel in) { return new AccountTransactionAllocation(in); }

        public AccountTransactionAllocation[] newArray(int size) { return new AccountTransactionAllocation[size]; }

    };

    //</editor-fold>

}
