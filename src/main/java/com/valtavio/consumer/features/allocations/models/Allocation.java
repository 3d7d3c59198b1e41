/*
 * Holds one account's allocation as read from JSON by Jackson and passed between Android
 * components as a Parcelable. The account id and the percentage each have two fields, and each
 * field is bound to a different JSON key. Whichever key a payload carries fills its field, and the
 * other field keeps its default. writeToParcel and the Parcel constructor write and read all ten
 * fields in one fixed order, and CREATOR links the two when the system rebuilds an instance.
 */
package com.valtavio.consumer.features.allocations.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Unknown keys are skipped, so extra server fields do not make deserialization fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Allocation implements Parcelable{
    /**
     * Bound to the short key AGID, while accountId below reads account_id, so the two fields are
     * filled independently.
     */
    @JsonProperty(ALIAS_ACCOUNT_GUID_OLD)
    public String accountGuid;

    @JsonProperty(ALIAS_ACCOUNT_NAME)
    public String accountName;

    @JsonProperty(ALIAS_ACCOUNT_OWNER)
    public String accountOwner;

    @JsonProperty(ALIAS_ACCOUNT_STATUS_TYPE_ID)
    public int accountStatusTypeId;

    @JsonProperty(ALIAS_ACCOUNT_TYPE_ID)
    public int accountTypeId;

    @JsonProperty(ALIAS_MANAGER_USER_GUID)
    public String managerUserGuid;

    @JsonProperty(ALIAS_PHOTO_FILE_NAME)
    public String photoFileName;

    /**
     * Bound to AP, while allocationPercentage reads allocation_percentage. Absent keys leave the
     * int at 0.
     */
    @JsonProperty(ALIAS_PERCENTAGE_OLD)
    public int percentage;

    @JsonProperty(ALIAS_ACCOUNT_GUID)
    public String accountId;

    @JsonProperty(ALIAS_PERCENTAGE)
    public int allocationPercentage;

    public static final String ALIAS_ACCOUNT_GUID = "account_id";
    public static final String ALIAS_ACCOUNT_GUID_OLD = "AGID";

    public static final String ALIAS_ACCOUNT_NAME = "AN";

    public static final String ALIAS_ACCOUNT_OWNER = "AO";

    public static final String ALIAS_ACCOUNT_STATUS_TYPE_ID = "ASTID";

    public static final String ALIAS_ACCOUNT_TYPE_ID = "ATID";

    public static final String ALIAS_MANAGER_USER_GUID = "MUGD";

    public static final String ALIAS_PHOTO_FILE_NAME = "PN";

    public static final String ALIAS_PERCENTAGE = "allocation_percentage";
    public static final String ALIAS_PERCENTAGE_OLD = "AP";


    /**
     * Jackson needs this no-argument constructor to create the object before setting its fields.
     */
    public Allocation() {
    }


    public String getAccountGuid() {
        return accountGuid;
    }

    public int getAccountTypeId() {
        return accountTypeId;
    }

    public int getAccountStatusTypeId() {
        return accountStatusTypeId;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountOwner() {
        return accountOwner;
    }

    public String getManagerUserGuid() {
        return managerUserGuid;
    }

    public String getPhotoFileName() {
        return photoFileName;
    }

    public int getPercentage() {
        return percentage;
    }

    public String getAccountId() {
        return accountId;
    }

    public int getAllocationPercentage() {
        return allocationPercentage;
    }

    /**
     * Setters exist only for the paired id and percentage fields. The other fields are set by
     * Jackson or by the Parcel constructor.
     */
    public void setAccountGuid(String accountGuid) {
        this.accountGuid = accountGuid;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setAllocationPercentage(int allocationPercentage) {
        this.allocationPercentage = allocationPercentage;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    @Override
    public String toString() {
        // Prints the fields bound to the older short keys. accountId and allocationPercentage do
        // not appear.
        return "{ accountGuid: " + accountGuid + ", accountTypeId: " + accountTypeId +
                ", accountStatusTypeId: " + accountStatusTypeId + ", accountName: " + accountName +
                ", accountOwner: " + accountOwner + ", managerUserGuid: " + managerUserGuid +
                ", photoFileName: " + photoFileName + ", percentage: " + percentage + " }";
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in Allocation(Parcel) field by field.
        // Reordering one side alone shifts every later value into the wrong field.
        dest.writeString(accountGuid);
        dest.writeInt(accountTypeId);
        dest.writeInt(accountStatusTypeId);
        dest.writeString(accountName);
        dest.writeString(accountOwner);
        dest.writeString(managerUserGuid);
        dest.writeString(photoFileName);
        dest.writeInt(percentage);
        dest.writeString(accountId);
        dest.writeInt(allocationPercentage);
    }

    /**
     * Parcelable requires a static CREATOR so the system can rebuild instances and arrays when
     * unparcelling.
     */
    public static final Creator<Allocation> CREATOR = new Creator() {
        // This simply calls our new constructor and
        // passes along the unmarshalled `Parcel`, and then returns the new object!
        @Override
        public Allocation createFromParcel(Parcel in) {
            return new Allocation(in);
        }

        // We just need to copy this and change the type to match our class.
        @Override
        public Allocation[] newArray(int size) {
            return new Allocation[size];
        }
    };

    // Constructor that takes a Parcel and gives you an object populated with its values
    public Allocation(Parcel in) {
        // Reads back in exactly the order writeToParcel wrote: string, two ints, four strings,
        // int, string, int.
        accountGuid = in.readString();
        accountTypeId = in.readInt();
        accountStatusTypeId = in.readInt();
        accountName = in.readString();
        accountOwner = in.readString();
        managerUserGuid = in.readString();
        photoFileName = in.readString();
        percentage = in.readInt();
        accountId = in.readString();
        allocationPercentage = in.readInt();
    }
}
