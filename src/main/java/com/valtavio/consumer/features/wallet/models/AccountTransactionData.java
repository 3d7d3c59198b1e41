/*
 * Holds a run of account transactions with the starting and ending balance around them, read from
 * JSON under short keys. The Parcel form nests three levels: this object writes its balances and
 * then the list, each AccountTransaction writes its fields and allocations, and each allocation
 * writes its own fields. All three write orders must match their readers. toString prints the
 * balances followed by each transaction's own toString.
 */
package com.valtavio.consumer.features.wallet.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"WeakerAccess", "unused"})
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountTransactionData implements Parcelable {

    //<editor-fold desc="Aliases">

    public static final String ALIAS_TRANSACTIONS = "TL";
    // Short JSON keys used by the JsonProperty annotations on the fields below.
    public static final String ALIAS_ENDING_BALANCE = "EB";
    public static final String ALIAS_STARTING_BALANCE = "SB";

    //</editor-fold>

    //<editor-fold desc="Properties">

    @JsonProperty(ALIAS_ENDING_BALANCE)
    public BigDecimal endingBalance;

    // Both balances are BigDecimal and stay null when their keys are absent.
    @JsonProperty(ALIAS_STARTING_BALANCE)
    public BigDecimal startingBalance;

    // Starts as an empty list, so a missing TL key still gives a list and the Parcel constructor
    // can fill it in place.
    @JsonProperty(ALIAS_TRANSACTIONS)
    public List<AccountTransaction> transactions = new ArrayList<>();

    //</editor-fold>

    //<editor-fold desc="Constructor">

    public AccountTransactionData() {}

    //</editor-fold>

    //<editor-fold desc="Getters">

    public BigDecimal getEndingBalance() { return this.endingBalance; }

    public BigDecimal getStartingBalance() {
        return this.startingBalance;
    }

    public List<AccountTransaction> getTransactions() {
        return this.transactions;
    }

    //</editor-fold>

    //<editor-fold desc="Overrides">

    @Override
    @NonNull
    public String toString() {
        // For example, balances 10.00 and 7.50 with no transactions give { startingBalance: 10.00,
        // endingBalance: 7.50, transactions: [ empty ]  }.
        StringBuilder returnStringBuilder = new StringBuilder("{ startingBalance: ");

        returnStringBuilder.append(this.startingBalance).append(", ").append("endingBalance: ");
        returnStringBuilder.append(this.endingBalance).append(", ").append("transactions: [ ");

        if (this.transactions != null) {
            if (this.transactions.size() == 0) {
                returnStringBuilder.append("empty ] ");
            }

            // A comma follows each entry and the closing bracket follows the last one, so two
            // entries A and B print as [ A, B,  ].
            for (int i = 0; i < this.transactions.size(); i++) {
                returnStringBuilder.append(this.transactions.get(i).toString());
                returnStringBuilder.append(", ");

                if (i == this.transactions.size() - 1) {
                    returnStringBuilder.append(" ] ");
                }
            }
        } else {
            returnStringBuilder.append("null ] ");
        }

        returnStringBuilder.append(" }");

        return returnStringBuilder.toString();
    }

    //</editor-fold>

    //<editor-fold desc="Parcelable Overrides">

    @Override
    public int describeContents() { return 0; }

    // The order is startingBalance, endingBalance, transactions. The Parcel constructor must read
    // in this same order, even though the fields are declared with the ending balance first.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this.startingBalance);
        dest.writeSerializable(this.endingBalance);
        dest.writeTypedList(this.transactions);
    }

    public AccountTransactionData(Parcel in) {
        this.startingBalance = (BigDecimal) in.readSerializable();
        this.endingBalance = (BigDecimal) in.readSerializable();
        // Fills the list created by the field initializer, using AccountTransaction's CREATOR for
        // each entry.
        in.readTypedList(this.transactions, AccountTransaction.CREATOR);
    }

    public static final Parcelable.Creator<AccountTransactionData> CREATOR = new Parcelable.Creator<AccountTransactionData>() {

        public AccountTransactionData createFromParcel(Parcel in) { return new AccountTransactionData(in); }

        public AccountTransactionData[] newArray(int size) { return new AccountTransactionData[size]; }

    };

    //</editor-fold>

}
