/*
 * Account model that Jackson fills from JSON and that Android can pass between components as a
 * Parcelable. The JSON keys come from the ALIAS constants, and unknown keys are ignored so new
 * server fields do not break parsing. writeToParcel and the Parcel constructor must handle the
 * fields in the same order with the same types, or the reader reads the wrong values.
 * getPercentFunded is the only computed value, and it is kept out of JSON.
 */
package com.valtavio.consumer.features.accounts.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.math.RoundingMode;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Account implements Parcelable {

    /**
     * SpendingAccount declares its own ENTITY_TYPE_ID, which hides this one; which value you get
     * depends on the class named in the code, not on the object at runtime.
     */
    public static final int ENTITY_TYPE_ID = 3;

    public static final String ENTITY_TYPE_CODE = "a";
    public static final String ALIAS_GUID = "account_id";
    public static final String ALIAS_NAME = "account_name";
    public static final String ALIAS_MANAGER_GUID = "manager_user_guid";
    public static final String ALIAS_MANAGER_NAME = "manager_name";
    public static final String ALIAS_ACCOUNT_TYPE_ID = "account_type_id";
    public static final String ALIAS_IMAGE_FILE_NAME = "image_name";
    public static final String ALIAS_TARGET_AMOUNT = "target_amount";
    public static final String ALIAS_BALANCE = "balance";
    public static final String ALIAS_CREATED_DT = "created_dt";
    public static final String ALIAS_ALLOCATION_PERCENTAGE = "allocation_percentage";
    public static final String ALIAS_TOTAL_RAISED = "total_raised";
    public static final String ALIAS_CONTRIBUTION = "contribution";
    public static final String ALIAS_IS_EDITABLE = "is_editable";

    /**
     * Compared against isEditable, which is stored as an int, not a boolean.
     */
    public static final int IS_EDITABLE_TRUE = 1;
    /**
     * Values that accountTypeId takes; the field itself is a plain int and is not checked against
     * this list.
     */
    public static final int TYPE_INDIVIDUAL = 1;
    public static final int TYPE_SPORTS_TEAM = 2;
    public static final int TYPE_OTHER_GROUP = 3;
    public static final int TYPE_GENERAL_FUND = 4;
    public static final int TYPE_NONPROFIT = 5;
    public static final int TYPE_SCHOOL = 6;

    @JsonProperty(ALIAS_GUID)
    public String guid;

    @JsonProperty(ALIAS_NAME)
    public String name;

    @JsonProperty(ALIAS_MANAGER_GUID)
    public String managerGuid;

    @JsonProperty(ALIAS_MANAGER_NAME)
    public String managerName;

    @JsonProperty(ALIAS_ACCOUNT_TYPE_ID)
    public int accountTypeId;

    @JsonProperty(ALIAS_IMAGE_FILE_NAME)
    public String imageFileName;

    @JsonProperty(ALIAS_TARGET_AMOUNT)
    public BigDecimal targetAmount;

    @JsonProperty(ALIAS_BALANCE)
    public BigDecimal balance;

    @JsonProperty(ALIAS_CREATED_DT)
    public String createdDt;

    @JsonProperty(ALIAS_ALLOCATION_PERCENTAGE)
    public int allocationPercentage;

    @JsonProperty(ALIAS_TOTAL_RAISED)
    public BigDecimal totalRaised;

    @JsonProperty(ALIAS_CONTRIBUTION)
    public BigDecimal contribution;

    @JsonProperty(ALIAS_IS_EDITABLE)
    public int isEditable;

    /**
     * Jackson needs this no-argument constructor to create the object before setting fields from
     * JSON.
     */
    public Account() {
    }

    public String getGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }

    public String getManagerGuid() {
        return managerGuid;
    }

    public int getAccountTypeId() {
        return accountTypeId;
    }

    public String getImageFileName() {
        return imageFileName;
    }

    public BigDecimal getTargetAmount() {
        return targetAmount;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    @JsonIgnore
    public int getPercentFunded() {
        int percentFunded = 0;
        // A missing amount or a zero target returns 0, and this also keeps divide from throwing
        // ArithmeticException on a zero divisor.
        if (balance != null && targetAmount != null && targetAmount.compareTo(BigDecimal.ZERO) != 0) {
            // Rounding happens here, at two decimals: balance 37 and target 150 give 0.2466…,
            // rounded to 0.25, then 25. Balance 300 and target 150 give 200, so the result can go
            // over 100.
            BigDecimal percent = balance.divide(targetAmount, 2, RoundingMode.HALF_UP);
            percentFunded = percent.multiply(new BigDecimal(100)).intValue();
        }
        return percentFunded;
    }

    public String getCreatedDt() {
        return createdDt;
    }

    public int getAllocationPercentage() {
        return allocationPercentage;
    }

    public BigDecimal getTotalRaised() {
        return totalRaised;
    }

    public BigDecimal getContribution() {
        return contribution;
    }

    public int getIsEditable() {
        return isEditable;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTargetAmount(BigDecimal targetAmount) {
        this.targetAmount = targetAmount;
    }

    public String getManagerName() {
        return managerName;
    }

    @Override
    public String toString() {
        return "{ "
                + "guid: " + guid + ", "
                + "name: " + name + ", "
                + "managerGuid: " + managerGuid + ", "
                + "managerName: " + managerName + ", "
                + "accountTypeId: " + accountTypeId + ", "
                + "imageFileName: " + imageFileName + ", "
                + "targetAmount: " + targetAmount + ", "
                + "balance: " + balance + ", "
                + "createdDt: " + createdDt + ", "
                + "allocationPercentage: " + allocationPercentage + ", "
                + "totalRaised: " + totalRaised + ", "
                + "contribution: " + contribution + ", "
                + "isEditable: " + isEditable
                + " }";
    }

    /**
     * Shallow copy: the BigDecimal fields share instances with the source, which is fine because
     * BigDecimal is immutable.
     */
    public Account(Account account) {
        guid = account.getGuid();
        name = account.getName();
        managerGuid = account.getManagerGuid();
        managerName = account.getManagerName();
        accountTypeId = account.getAccountTypeId();
        imageFileName = account.getImageFileName();
        targetAmount = account.getTargetAmount();
        balance = account.getBalance();
        createdDt = account.getCreatedDt();
        allocationPercentage = account.getAllocationPercentage();
        totalRaised = account.getTotalRaised();
        contribution = account.getContribution();
        isEditable = account.getIsEditable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Order and types here must match the Parcel constructor exactly; a field added to one
        // method must be added to the other at the same position.
        out.writeString(guid);
        out.writeString(name);
        out.writeString(managerGuid);
        out.writeString(managerName);
        out.writeInt(accountTypeId);
        out.writeString(imageFileName);
        // Amounts go through Java serialization because Parcel has no BigDecimal writer; they come
        // back as Serializable and are cast in the constructor.
        out.writeSerializable(targetAmount);
        out.writeSerializable(balance);
        out.writeString(createdDt);
        out.writeInt(allocationPercentage);
        out.writeSerializable(totalRaised);
        out.writeSerializable(contribution);
        out.writeInt(isEditable);
    }

    public static final Creator<Account> CREATOR = new Creator() {
        @Override
        public Account createFromParcel(Parcel in) {
            return new Account(in);
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };

    /**
     * Reads the fields back in the order writeToParcel wrote them.
     */
    public Account(Parcel in) {
        guid = in.readString();
        name = in.readString();
        managerGuid = in.readString();
        managerName = in.readString();
        accountTypeId = in.readInt();
        imageFileName = in.readString();
        targetAmount = (BigDecimal) in.readSerializable();
        balance = (BigDecimal) in.readSerializable();
        createdDt = in.readString();
        allocationPercentage = in.readInt();
        totalRaised = (BigDecimal) in.readSerializable();
        contribution = (BigDecimal) in.readSerializable();
        isEditable = in.readInt();
    }
}
