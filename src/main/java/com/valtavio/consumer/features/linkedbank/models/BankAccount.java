/*
 * Models a linked bank account that Jackson reads from JSON and that Android components pass
 * around as a Parcelable. The ALIAS constants supply the JSON keys for the annotated fields, and
 * unknown keys are skipped. writeToParcel and the Parcel constructor must handle the fields in the
 * same order: id, bank name, account number, routing number, verification status, last four
 * digits, and finally the verifiable flag as a single byte.
 */
package com.valtavio.consumer.features.linkedbank.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BankAccount implements Parcelable {

    public static final String ALIAS_ID = "account_id";
    public static final String ALIAS_NAME = "account_name";
    public static final String ALIAS_NAME_OLD = "BN";
    public static final String ALIAS_ACCOUNT_NUMBER = "BAN";
    public static final String ALIAS_ROUTING_NUMBER = "RN";
    public static final String ALIAS_VERIFICATION_STATUS = "verification_status";
    public static final String ALIAS_VERIFIABLE = "is_verifiable";
    public static final String ALIAS_ACCOUNT_NUMBER_LAST_FOUR = "account_number";

    public static final int ENTITY_TYPE_ID = 9;

    /**
     * These are the values expected in verificationStatus. A default-constructed account holds 0,
     * which equals VERIFICATION_STATUS_NONE.
     */
    public static final int VERIFICATION_STATUS_NONE = 0;
    public static final int VERIFICATION_STATUS_PENDING = 1;
    public static final int VERIFICATION_STATUS_CONFIRMED = 2;
    public static final int VERIFICATION_STATUS_BLACKLISTED = 3;
    public static final int VERIFICATION_STATUS_FAILED = 4;

    @Retention(RetentionPolicy.SOURCE)
    public @interface VerificationStatus {}

    @JsonProperty(ALIAS_ID)
    public String id;

    @JsonProperty(ALIAS_NAME)
    public String bankName;

    @JsonProperty(ALIAS_ACCOUNT_NUMBER)
    public String accountNumber;

    @JsonProperty(ALIAS_ROUTING_NUMBER)
    public String routingNumber;

    @JsonProperty(ALIAS_VERIFICATION_STATUS)
    public int verificationStatus;

    @JsonProperty(ALIAS_VERIFIABLE)
    public Boolean verifiable;

    /**
     * lastFourAccountNumber is read from the "account_number" key, while the full accountNumber is
     * read from "BAN".
     */
    @JsonProperty(ALIAS_ACCOUNT_NUMBER_LAST_FOUR)
    public String lastFourAccountNumber;

    public BankAccount() {}

    /**
     * This builds an account that has no server data yet. id and lastFourAccountNumber stay null,
     * verifiable stays null and verificationStatus stays 0.
     */
    public BankAccount(String bankName, String routingNumber, String accountNumber) {
        this.bankName = bankName;
        this.routingNumber = routingNumber;
        this.accountNumber = accountNumber;
    }

    public String getId() {
        return id;
    }

    public String getBankName() {
        return bankName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getRoutingNumber() {
        return routingNumber;
    }

    public int getVerificationStatus() {
        return verificationStatus;
    }

    /**
     * The value is boxed, so it is null when the JSON had no "is_verifiable" key, and unboxing a
     * null would throw.
     */
    public Boolean isVerifiable() {
        return verifiable;
    }

    public String getLastFourAccountNumber() {
        return lastFourAccountNumber;
    }

    public void setVerificationStatus(int verificationStatus) {
        this.verificationStatus = verificationStatus;
    }

    @Override
    public String toString() {
        // The output includes accountNumber and routingNumber but leaves out
        // lastFourAccountNumber.
        return "{ "
                + "id: " + id
                + ", bankName: " + bankName
                + ", accountNumber: " + accountNumber
                + ", routingNumber: " + routingNumber
                + ", verificationStatus: " + verificationStatus
                + ", isVerifiable: " + isVerifiable()
                + " }"
                ;
    }

    // region parcelable implementation

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeString(bankName);
        parcel.writeString(accountNumber);
        parcel.writeString(routingNumber);
        parcel.writeInt(verificationStatus);
        parcel.writeString(lastFourAccountNumber);
        // Null and false both write 0, so after a round trip a null verifiable reads back as false
        // and is never null.
        parcel.writeByte((byte) (verifiable != null && verifiable ? 1 : 0));
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them, so a new field must be added
     * at the same position in both methods.
     */
    public BankAccount(Parcel parcel) {
        id = parcel.readString();
        bankName = parcel.readString();
        accountNumber = parcel.readString();
        routingNumber = parcel.readString();
        verificationStatus = parcel.readInt();
        lastFourAccountNumber = parcel.readString();
        verifiable = parcel.readByte() != 0;
    }

    /**
     * Android uses this to rebuild single instances and arrays from a Parcel, for example when a
     * BankAccount travels in a Bundle.
     */
    public static final Parcelable.Creator<BankAccount> CREATOR = new Parcelable.Creator() {

        @Override
        public BankAccount createFromParcel(Parcel parcel) {
            return new BankAccount(parcel);
        }

        @Override
        public BankAccount[] newArray(int size) {
            return new BankAccount[size];
        }
    };

    // endregion
}
