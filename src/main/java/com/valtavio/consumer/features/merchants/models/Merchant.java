/*
 * Holds one merchant as sent by the server and carries it between Android components. Jackson
 * fills the public fields from short JSON keys, each bound through a named alias constant, and
 * ignores keys it does not know. The Parcelable side flattens every field in a fixed order in
 * writeToParcel and reads them back in that same order in the Parcel constructor, which CREATOR
 * calls, so the two must change together. Getters and setters give plain access to the same
 * fields, and toString prints all of them.
 */
package com.valtavio.consumer.features.merchants.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntDef;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;

/**
 * With ignoreUnknown set, extra keys in a server payload are skipped rather than making
 * deserialization fail, and keys that are absent leave a field at its Java default, such as null,
 * 0 or false.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Merchant implements Parcelable {

    /**
     * SOURCE retention makes this a lint-only check on locationTypeId and its accessors; at
     * runtime any int can still arrive from JSON or a parcel, for example 0 when the key is
     * missing.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({LOCATION_TYPE_STORE, LOCATION_TYPE_OFFICE, LOCATION_TYPE_STORE_OFFICE, LOCATION_TYPE_ONLINE})
    public @interface LocationType {
    }

    /**
     * Location type ids accepted by LocationType run from 1 to 4, so the default 0 matches none of
     * them.
     */
    public static final int LOCATION_TYPE_STORE = 1;
    public static final int LOCATION_TYPE_OFFICE = 2;
    public static final int LOCATION_TYPE_STORE_OFFICE = 3;
    public static final int LOCATION_TYPE_ONLINE = 4;

    public static final String ENTITY_TYPE_CODE = "m";

    public static final String ALIAS_NAME = "MN";
    public static final String ALIAS_GUID = "MGID";
    public static final String ALIAS_GROUP_NAME = "GN";
    public static final String ALIAS_MERCHANT_GROUP_GUID = "MGGD";
    public static final String ALIAS_LOGO_FILENAME = "LG";
    public static final String ALIAS_PHONE_NUMBER = "PH";
    public static final String ALIAS_STATUS_ID = "MSID";
    public static final String ALIAS_STATUS = "MS";
    public static final String ALIAS_ADDRESS_LINE_1 = "ALO";
    public static final String ALIAS_STATE = "ST";
    public static final String ALIAS_STATE_ABBREVIATION = "SA";
    public static final String ALIAS_ZIP_CODE = "ZC";
    public static final String ALIAS_CITY = "CY";
    public static final String ALIAS_LATITUDE = "LAT";
    public static final String ALIAS_LONGITUDE = "LON";
    public static final String ALIAS_CATEGORY = "CAT";
    public static final String ALIAS_LOCATION_TYPE_ID = "LTID";
    public static final String ALIAS_CURRENT_REBATE_PERCENTAGE = "CRP";
    public static final String ALIAS_HIDE_REBATE = "HR";
    public static final String ALIAS_WEBSITE_URL = "WURL";
    public static final String ALIAS_TIME_ZONE = "TZ";
    public static final String ALIAS_DISTANCE = "DI";
    public static final String ALIAS_AFFILIATE_URL = "AURL";
    public static final String ALIAS_EXTERNAL_URL = "EU";
    public static final String ALIAS_AGGREGATOR_ID = "AGID";

    /**
     * Jackson binds each alias in these annotations to the public field beneath it, and the
     * getters and setters below work on those same fields.
     */
    @JsonProperty (ALIAS_GUID)
    public String guid;

    @JsonProperty (ALIAS_NAME)
    public String name;

    @JsonProperty (ALIAS_GROUP_NAME)
    public String groupName;

    @JsonProperty (ALIAS_MERCHANT_GROUP_GUID)
    public String merchantGroupGuid;

    @JsonProperty (ALIAS_LOGO_FILENAME)
    public String logoFileName;

    @JsonProperty (ALIAS_PHONE_NUMBER)
    public String phoneNumber;

    /**
     * A primitive, so a missing MSID key reads as 0 rather than null.
     */
    @JsonProperty (ALIAS_STATUS_ID)
    public int statusId;

    @JsonProperty (ALIAS_STATUS)
    public String status;

    @JsonProperty (ALIAS_ADDRESS_LINE_1)
    public String addressLine1;

    @JsonProperty (ALIAS_STATE)
    public String state;

    @JsonProperty (ALIAS_STATE_ABBREVIATION)
    public String stateAbbreviation;

    @JsonProperty (ALIAS_ZIP_CODE)
    public String zipCode;

    @JsonProperty (ALIAS_CITY)
    public String city;

    /**
     * A merchant with no LAT or LON key gets 0.0 here, which cannot be told apart from a real zero
     * coordinate.
     */
    @JsonProperty (ALIAS_LATITUDE)
    public double latitude;

    @JsonProperty (ALIAS_LONGITUDE)
    public double longitude;

    @JsonProperty (ALIAS_CATEGORY)
    public String category;

    @JsonProperty (ALIAS_LOCATION_TYPE_ID)
    public @LocationType int locationTypeId;

    /**
     * BigDecimal keeps the rate exact with no binary rounding; it is null when CRP is absent, and
     * a null passes through the parcel as null.
     */
    @JsonProperty (ALIAS_CURRENT_REBATE_PERCENTAGE)
    public BigDecimal currentRebatePercentage;

    @JsonProperty (ALIAS_HIDE_REBATE)
    public boolean hideRebate;

    @JsonProperty (ALIAS_WEBSITE_URL)
    public String websiteUrl;

    @JsonProperty (ALIAS_TIME_ZONE)
    public String timeZone;

    @JsonProperty (ALIAS_DISTANCE)
    public double distance;

    @JsonProperty (ALIAS_AFFILIATE_URL)
    public String affiliateUrl;

    @JsonProperty (ALIAS_AGGREGATOR_ID)
    public int aggregatorId;

    @JsonProperty (ALIAS_EXTERNAL_URL)
    public String externalUrl;

    // parcelable constants
    public static final Creator<Merchant> CREATOR = new Creator<Merchant>() {
        // Android rebuilds parcelled merchants through the public static CREATOR field; this hands
        // off to the Parcel constructor, so the read order lives in one place.
        @Override
        public Merchant createFromParcel(Parcel in) {
            return new Merchant(in);
        }

        // Returns an array of the requested size filled with nulls for the caller to fill.
        @Override
        public Merchant[] newArray(int size) {
            return new Merchant[size];
        }
    };

    public String getAddressLine1() {
        return addressLine1;
    }

    public String getAffiliateUrl() {
        return affiliateUrl;
    }

    public int getAggregatorId() {
        return aggregatorId;
    }

    public String getCategory() {
        return category;
    }

    public String getCity() {
        return city;
    }

    public BigDecimal getCurrentRebatePercentage() {
        return currentRebatePercentage;
    }

    public double getDistance() {
        return distance;
    }

    public String getExternalUrl() {
        return externalUrl;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGuid() {
        return guid;
    }

    public double getLatitude() {
        return latitude;
    }

    public @LocationType int getLocationTypeId() {
        return locationTypeId;
    }

    public String getLogoFileName() {
        return logoFileName;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getMerchantGroupGuid() {
        return merchantGroupGuid;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getState() {
        return state;
    }

    public String getStateAbbreviation() {
        return stateAbbreviation;
    }

    public String getStatus() {
        return status;
    }

    public int getStatusId() {
        return statusId;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public String getZipCode() {
        return zipCode;
    }

    /**
     * Named without an is or get prefix, so it is not a bean getter, and the HR key binds only
     * through the annotated field.
     */
    public boolean hideRebate() {
        return hideRebate;
    }

    /**
     * Every field has a setter here except timeZone and externalUrl, which are set only by JSON
     * binding, the Parcel constructor or direct field access.
     */
    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public void setAffiliateUrl(String affiliateUrl) {
        this.affiliateUrl = affiliateUrl;
    }

    public void setAggregatorId(int aggregatorId) {
        this.aggregatorId = aggregatorId;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCurrentRebatePercentage(BigDecimal currentRebatePercentage) {
        this.currentRebatePercentage = currentRebatePercentage;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setHideRebate(boolean hideRebate) {
        this.hideRebate = hideRebate;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLocationTypeId(@LocationType int locationTypeId) {
        this.locationTypeId = locationTypeId;
    }

    public void setLogoFileName(String logoFileName) {
        this.logoFileName = logoFileName;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMerchantGroupGuid(String merchantGroupGuid) {
        this.merchantGroupGuid = merchantGroupGuid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStateAbbreviation(String stateAbbreviation) {
        this.stateAbbreviation = stateAbbreviation;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusId(int statusId) {
        this.statusId = statusId;
    }

    public void setWebsiteUrl(String websiteUrl) {
        this.websiteUrl = websiteUrl;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    @Override
    public String toString() {
        // Prints every field in parcel order inside braces, and null references show as the word
        // null; a fresh new Merchant() prints { guid: null, name: null, ... statusId: 0, ... }.
        StringBuilder sb = new StringBuilder();
        sb.append("{ ").append("guid: ").append(guid).append(", ");
        sb.append("name: ").append(name).append(", ");
        sb.append("groupName: ").append(groupName).append(", ");
        sb.append("merchantGroupGuid: ").append(merchantGroupGuid).append(", ");
        sb.append("logoFileName: ").append(logoFileName).append(", ");
        sb.append("phoneNumber: ").append(phoneNumber).append(", ");
        sb.append("statusId: ").append(statusId).append(", ");
        sb.append("status: ").append(status).append(", ");
        sb.append("addressLine1: ").append(addressLine1).append(", ");
        sb.append("state: ").append(state).append(", ");
        sb.append("stateAbbreviation: ").append(stateAbbreviation).append(", ");
        sb.append("zipCode: ").append(zipCode).append(", ");
        sb.append("city: ").append(city).append(", ");
        sb.append("latitude: ").append(latitude).append(", ");
        sb.append("longitude: ").append(longitude).append(", ");
        sb.append("category: ").append(category).append(", ");
        sb.append("locationTypeId: ").append(locationTypeId).append(", ");
        sb.append("currentRebatePercentage: ").append(currentRebatePercentage).append(", ");
        sb.append("hideRebate: ").append(hideRebate).append(", ");
        sb.append("websiteUrl: ").append(websiteUrl).append(", ");
        sb.append("timeZone: ").append(timeZone).append(", ");
        sb.append("distance: ").append(distance).append(", ");
        sb.append("affiliateUrl: ").append(affiliateUrl).append(", ");
        sb.append("aggregatorId: ").append(aggregatorId).append(", ");
        sb.append("externalUrl: ").append(externalUrl);
        sb.append(" }");
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel holds values with no keys, so these 25 writes are the format: each value's
        // position and type must match the read at the same position in Merchant(Parcel), or every
        // later field is read from the wrong bytes.
        dest.writeString(guid);
        dest.writeString(name);
        dest.writeString(groupName);
        dest.writeString(merchantGroupGuid);
        dest.writeString(logoFileName);
        dest.writeString(phoneNumber);
        dest.writeInt(statusId);
        dest.writeString(status);
        dest.writeString(addressLine1);
        dest.writeString(state);
        dest.writeString(stateAbbreviation);
        dest.writeString(zipCode);
        dest.writeString(city);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(category);
        dest.writeInt(locationTypeId);
        // BigDecimal is Serializable, so Java serialization carries the exact value, and
        // readSerializable hands back an Object that the constructor casts.
        dest.writeSerializable(currentRebatePercentage);
        // Stored as a single byte, 1 for true and 0 for false; the reader treats any non-zero byte
        // as true.
        dest.writeByte((byte) (hideRebate ? 1 : 0));
        dest.writeString(websiteUrl);
        dest.writeString(timeZone);
        dest.writeDouble(distance);
        dest.writeString(affiliateUrl);
        dest.writeInt(aggregatorId);
        dest.writeString(externalUrl);
    }

    @Override
    public int describeContents() {
        // 0 declares no file descriptors among the written values.
        return 0;
    }

    /**
     * Declaring the Parcel constructor removes Java's implicit no-argument one, so this one is
     * spelled out for code that builds an empty merchant, such as a JSON mapper creating the
     * object before setting its fields.
     */
    public Merchant() {}

    /**
     * Reads back in exactly the order writeToParcel wrote; for example statusId comes seventh,
     * after six strings, so swapping it with status would read an int where a string was written.
     */
    public Merchant(Parcel in) {
        guid = in.readString();
        name = in.readString();
        groupName = in.readString();
        merchantGroupGuid = in.readString();
        logoFileName = in.readString();
        phoneNumber = in.readString();
        statusId = in.readInt();
        status = in.readString();
        addressLine1 = in.readString();
        state = in.readString();
        stateAbbreviation = in.readString();
        zipCode = in.readString();
        city = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        category = in.readString();
        locationTypeId = in.readInt();
        // The cast succeeds for a non-null BigDecimal and for null, which writeSerializable stores
        // for a null rate.
        currentRebatePercentage = (BigDecimal)in.readSerializable();
        hideRebate = in.readByte() != 0;
        websiteUrl = in.readString();
        timeZone = in.readString();
        distance = in.readDouble();
        affiliateUrl = in.readString();
        aggregatorId = in.readInt();
        externalUrl = in.readString();
    }
}
