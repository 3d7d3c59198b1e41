/*
 * Holds one merchant group as parsed from JSON with short keys, and carries it between Android
 * components as a Parcelable. Jackson fills the public fields directly through their @JsonProperty
 * aliases and skips unknown keys, while the getters only return those fields. writeToParcel and
 * the Parcel constructor move the same fourteen fields in one fixed order, so the two must change
 * together.
 */
package com.valtavio.consumer.features.merchants.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MerchantGroup implements Parcelable {

    /**
     * Each key appears on exactly one field below, and renaming one changes which incoming JSON
     * key fills that field.
     */
    public static final String ALIAS_AGGREGATOR_ID = "AGID";
    public static final String ALIAS_BALANCE_INQUIRY_SUPPORT = "BIS";
    public static final String ALIAS_GUID = "MGGD";
    public static final String ALIAS_HIDE_REBATE = "HR";
    public static final String ALIAS_LONG_DESCRIPTION = "LD";
    public static final String ALIAS_LOGO_FILE_NAME = "MGL";
    public static final String ALIAS_MAX_PERCENTAGE = "MXP";
    public static final String ALIAS_MERCHANT_COUNT = "MC";
    public static final String ALIAS_MIN_PERCENTAGE = "MNP";
    public static final String ALIAS_NAME = "MGN";
    public static final String ALIAS_PHOTO_FILE_NAME = "MGP";
    public static final String ALIAS_SHORT_DESCRIPTION = "SD";
    public static final String ALIAS_TOTAL_REBATES = "TR";
    public static final String ALIAS_WEBSITE = "MGW";

    @JsonProperty(ALIAS_GUID)
    public String guid;
    @JsonProperty(ALIAS_NAME)
    public String name;
    @JsonProperty(ALIAS_MERCHANT_COUNT)
    public int merchantCount;
    @JsonProperty(ALIAS_LOGO_FILE_NAME)
    public String logoFileName;
    @JsonProperty(ALIAS_PHOTO_FILE_NAME)
    public String photoFileName;
    @JsonProperty(ALIAS_SHORT_DESCRIPTION)
    public String shortDescription;
    @JsonProperty(ALIAS_LONG_DESCRIPTION)
    public String longDescription;
    @JsonProperty(ALIAS_WEBSITE)
    public String website;
    @JsonProperty(ALIAS_TOTAL_REBATES)
    public int totalRebates;
    /**
     * Percentages are BigDecimal so values keep their decimal digits as parsed; they stay null
     * when the key is absent.
     */
    @JsonProperty(ALIAS_MIN_PERCENTAGE)
    public BigDecimal minPercentage;
    @JsonProperty(ALIAS_MAX_PERCENTAGE)
    public BigDecimal maxPercentage;
    @JsonProperty(ALIAS_HIDE_REBATE)
    public boolean hideRebate;
    @JsonProperty(ALIAS_AGGREGATOR_ID)
    public int aggregatorId;
    @JsonProperty(ALIAS_BALANCE_INQUIRY_SUPPORT)
    public boolean balanceInquirySupport;

    /**
     * Gives Jackson an empty object to fill; primitives start at 0 or false and references at null
     * until their key is read.
     */
    public MerchantGroup() {
    }

    public int getAggregatorId() {
        return aggregatorId;
    }

    public String getGuid() {
        return guid;
    }

    public String getLogoFileName() {
        return logoFileName;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public BigDecimal getMaxPercentage() {
        return maxPercentage;
    }

    public BigDecimal getMinPercentage() {
        return minPercentage;
    }

    public String getName() {
        return name;
    }

    public String getPhotoFileName() {
        return photoFileName;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public int getTotalRebates() {
        return totalRebates;
    }

    public String getWebsite() {
        return website;
    }

    public boolean hasBalanceInquirySupport() {
        return balanceInquirySupport;
    }

    public boolean hideRebate() {
        return hideRebate;
    }

    @Override
    public String toString() {
        // Builds "{ guid: ..., name: ..., ..., balanceInquirySupport: ... }" with every field in
        // the same order as the Parcel layout; null fields print as "null".
        StringBuilder sb = new StringBuilder();

        sb.append("{ ");
        sb.append("guid: ");
        sb.append(guid);
        sb.append(", ");
        sb.append("name: ");
        sb.append(name);
        sb.append(", ");
        sb.append("merchantCount: ");
        sb.append(merchantCount);
        sb.append(", ");
        sb.append("logoFileName: ");
        sb.append(logoFileName);
        sb.append(", ");
        sb.append("photoFileName: ");
        sb.append(photoFileName);
        sb.append(", ");
        sb.append("shortDescription: ");
        sb.append(shortDescription);
        sb.append(", ");
        sb.append("longDescription: ");
        sb.append(longDescription);
        sb.append(", ");
        sb.append("website: ");
        sb.append(website);
        sb.append(", ");
        sb.append("totalRebates: ");
        sb.append(totalRebates);
        sb.append(", ");
        sb.append("minPercentage: ");
        sb.append(minPercentage);
        sb.append(", ");
        sb.append("maxPercentage: ");
        sb.append(maxPercentage);
        sb.append(", ");
        sb.append("hideRebate: ");
        sb.append(hideRebate);
        sb.append(", ");
        sb.append("aggregatorId: ");
        sb.append(aggregatorId);
        sb.append(", ");
        sb.append("balanceInquirySupport: ");
        sb.append(balanceInquirySupport);
        sb.append(" }");

        return sb.toString();
    }

    @Override
    public int describeContents() {
        // Nothing in this Parcel is a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(guid);
        dest.writeString(name);
        dest.writeInt(merchantCount);
        dest.writeString(logoFileName);
        dest.writeString(photoFileName);
        dest.writeString(shortDescription);
        dest.writeString(longDescription);
        dest.writeString(website);
        dest.writeInt(totalRebates);
        // BigDecimal is not a Parcel primitive, so it goes through Java serialization and is cast
        // back to BigDecimal on read.
        dest.writeSerializable(minPercentage);
        dest.writeSerializable(maxPercentage);
        // Booleans are stored as one byte, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte((byte) (hideRebate ? 1 : 0));
        dest.writeInt(aggregatorId);
        dest.writeByte((byte) (balanceInquirySupport ? 1 : 0));
    }

    /**
     * Android uses this creator to rebuild single groups and typed arrays from a Parcel through
     * the Parcel constructor.
     */
    public static final Creator<MerchantGroup> CREATOR = new Creator<MerchantGroup>() {

        public MerchantGroup createFromParcel(Parcel in) {
            return new MerchantGroup(in);
        }

        public MerchantGroup[] newArray(int size) {
            return new MerchantGroup[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes; a Parcel carries no field names, so any
     * mismatch would shift every later value into the wrong field.
     */
    public MerchantGroup(Parcel in) {
        guid = in.readString();
        name = in.readString();
        merchantCount = in.readInt();
        logoFileName = in.readString();
        photoFileName = in.readString();
        shortDescription = in.readString();
        longDescription = in.readString();
        website = in.readString();
        totalRebates = in.readInt();
        minPercentage = (BigDecimal) in.readSerializable();
        maxPercentage = (BigDecimal) in.readSerializable();
        hideRebate = (in.readByte() != 0);
        aggregatorId = in.readInt();
        balanceInquirySupport = (in.readByte() != 0);
    }
}
