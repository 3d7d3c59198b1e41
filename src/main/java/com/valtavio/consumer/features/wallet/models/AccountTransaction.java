/*
 * Holds one account transaction as sent in JSON under short keys, together with its split into
 * allocations. Jackson fills the public fields through the alias keys and skips unknown keys. The
 * same fields are written to and read from a Parcel in one fixed order, so the object can pass
 * between Android components. toString builds a readable dump that includes each allocation's own
 * toString.
 */
package com.valtavio.consumer.features.wallet.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.util.ArrayList;

@SuppressWarnings({"WeakerAccess", "unused"})
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountTransaction implements Parcelable {

    //<editor-fold desc="Aliases">

    public static final String ALIAS_ALLOCATIONS = "ATA";
    // Each constant is the JSON key given to the matching field's JsonProperty, so changing one
    // changes the wire format.
    public static final String ALIAS_ACCOUNT_ID = "AID";
    public static final String ALIAS_CREDIT_AMOUNT = "CA";
    public static final String ALIAS_DEBIT_AMOUNT = "DA";
    public static final String ALIAS_DESCRIPTION = "DES";
    public static final String ALIAS_MEMO = "MEM";
    public static final String ALIAS_TRANSACTION_DT = "TDT";

    //</editor-fold>

    //<editor-fold desc="Properties">

    @JsonProperty(ALIAS_ALLOCATIONS)
    public ArrayList<AccountTransactionAllocation> allocations = new ArrayList<>();

    @JsonProperty(ALIAS_ACCOUNT_ID)
    public int accountId;

    // Credit and debit are separate BigDecimal fields, and either stays null when its key is
    // absent.
    @JsonProperty(ALIAS_CREDIT_AMOUNT)
    public BigDecimal creditAmount;

    @JsonProperty(ALIAS_DEBIT_AMOUNT)
    public BigDecimal debitAmount;

    @JsonProperty(ALIAS_DESCRIPTION)
    public String description;

    @JsonProperty(ALIAS_MEMO)
    public String memo;

    // Kept as the raw string from JSON. No date parsing is done in this class.
    @JsonProperty(ALIAS_TRANSACTION_DT)
    public String transactionDt;

    //</editor-fold>

    //<editor-fold desc="Constructor">

    public AccountTransaction() {}

    //</editor-fold>

    //<editor-fold desc="Getters">

    public int getAccountId() { return this.accountId; }

    public ArrayList<AccountTransactionAllocation> getAllocations() {
        return allocations;
    }

    public BigDecimal getCreditAmount() { return this.creditAmount; }

    public BigDecimal getDebitAmount() {
        return this.debitAmount;
    }

    public String getDescription() { return this.description; }

    public String getMemo() { return this.memo; }

    public String getTransactionDt() {
        return this.transactionDt;
    }

    //</editor-fold>

    //<editor-fold desc="Setters">

    public void setDescription(String description) { this.description = description; }

    //</editor-fold>

    //<editor-fold desc="Overrides">

    @Override
    @NonNull
    public String toString() {
        // With one allocation A, the result ends in allocations: [ A,  ]  } because a comma
        // follows every entry and the closing bracket comes after the last one. With an empty list
        // it ends in allocations: [ empty ]  }.
        StringBuilder returnStringBuilder = new StringBuilder("{ description: ");

        returnStringBuilder.append(this.description).append(", ").append("accountId: ");
        returnStringBuilder.append(this.accountId).append(", ").append("transactionDt: ");
        returnStringBuilder.append(this.transactionDt).append(", ").append("creditAmount: ");
        returnStringBuilder.append(this.creditAmount).append(", ").append("debitAmount: ");
        returnStringBuilder.append(this.debitAmount).append(", ").append("memo: ");
        returnStringBuilder.append(this.memo).append(", ").append("allocations: [ ");

        // allocations is null if the JSON sets ATA to null, which replaces the initial empty list.
        if (this.allocations != null) {
            if (this.allocations.size() == 0) {
                returnStringBuilder.append("empty ] ");
            }

            // An empty list skips this loop, so its closing bracket comes only from the empty
            // branch above.
            for (int i = 0; i < this.allocations.size(); i++) {
                returnStringBuilder.append(this.allocations.get(i).toString());
                returnStringBuilder.append(", ");

                if (i == this.allocations.size() - 1) {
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

    // The write order is description, accountId, transactionDt, creditAmount, debitAmount, memo,
    // allocations. The Parcel constructor reads in the same order, so adding or moving a field in
    // one place without the other shifts every later value.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.description);
        dest.writeInt(this.accountId);
        dest.writeString(this.transactionDt);
        // BigDecimal has no Parcel method of its own, so it is written as Serializable, which also
        // carries null.
        dest.writeSerializable(this.creditAmount);
        dest.writeSerializable(this.debitAmount);
        dest.writeString(this.memo);
        // Each allocation is written by its own writeToParcel.
        dest.writeTypedList(this.allocations);
    }

    // The allocations field initializer runs before this body, so readTypedList fills an empty
    // list rather than a null one.
    public AccountTransaction(Parcel in) {
        this.description = in.readString();
        this.accountId = in.readInt();
        this.transactionDt = in.readString();
        this.creditAmount = (BigDecimal) in.readSerializable();
        this.debitAmount = (BigDecimal) in.readSerializable();
        this.memo = in.readString();
        // Uses the allocation CREATOR to rebuild each entry, matching writeTypedList above.
        in.readTypedList(this.allocations, AccountTransactionAllocation.CREATOR);
    }

    // Android looks up this static CREATOR to unparcel the type, and AccountTransactionData reads
    // its list through it.
    public static final Parcelable.Creator<AccountTransaction> CREATOR = new Parcelable.Creator<AccountTransaction>() {

        public AccountTransaction createFromParcel(Parcel in) { return new AccountTransaction(in); }

        public AccountTransaction[] newArray(int size) { return new AccountTransaction[size]; }

    };

    //</editor-fold>

}
