/*
 * Maps a merchant from a cloud search onto the Merchant model by renaming its JSON properties.
 * Each overridden getter and setter only delegates to the superclass, and its @JsonGetter or
 * @JsonSetter annotation ties it to one of the short ALIAS_ keys. Two properties are reshaped
 * rather than renamed: the full category array is kept here while its first entry is mirrored into
 * the inherited single category, and latitude and longitude travel as one comma-joined location
 * string. The object also round-trips through an Android Parcel, writing superclass state first
 * and categories after it, and the Parcel constructor reads them back in that order.
 */
package com.valtavio.consumer.features.merchants.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.math.BigDecimal;

/**
 * Properties in the search JSON with no matching alias are skipped instead of failing the whole
 * parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MerchantCloudSearch extends Merchant {

    /**
     * Each key is passed to a getter and setter pair below, so changing a constant changes which
     * JSON field reads and writes that inherited value; ALIAS_CATEGORIES is bound to the
     * categories field instead.
     */
    public static final String ALIAS_AFFILIATE_URL = "aurl";
    public static final String ALIAS_CURRENT_REBATE_PERCENTAGE = "percent";
    public static final String ALIAS_DISTANCE = "distance";
    public static final String ALIAS_ZIP_CODE = "zip";

    public static final String ALIAS_ADDRESS_LINE_1 = "address";
    public static final String ALIAS_AGGREGATOR_ID = "aggregatorid";
    public static final String ALIAS_CATEGORIES ="categories";
    public static final String ALIAS_CITY = "city";
    public static final String ALIAS_GROUP_NAME = "name";
    public static final String ALIAS_GUID = "mguid";
    public static final String ALIAS_HIDE_REBATE = "hide_rebate";
    public static final String ALIAS_LOCATION = "location";
    public static final String ALIAS_LOCATION_TYPE_ID = "loctypeid";
    public static final String ALIAS_LOGO_FILENAME = "logo";
    public static final String ALIAS_MERCHANT_GROUP_GUID = "mgguid";
    public static final String ALIAS_STATE_ABBREVIATION = "stateabbreviation";

    /**
     * Full category list from the search result; getCategory reads from it, and it is written to
     * the Parcel after the superclass state.
     */
    @JsonProperty(ALIAS_CATEGORIES)
    public String[] categories;

    public MerchantCloudSearch() {
        super();
    }

    @JsonGetter(ALIAS_ADDRESS_LINE_1)
    @Override
    public String getAddressLine1() {
        return super.getAddressLine1();
    }

    @JsonGetter(ALIAS_AFFILIATE_URL)
    @Override
    public String getAffiliateUrl() {
        return super.getAffiliateUrl();
    }

    @JsonGetter(ALIAS_AGGREGATOR_ID)
    @Override
    public int getAggregatorId() {
        return super.getAggregatorId();
    }

    public String[] getCategories() {
        return categories;
    }

    /**
     * Getter override for category.
     *
     * @return the category for this merchant.
     */
    @Override
    public String getCategory() {
        // Reads from the array rather than the inherited value, so a null or empty array gives
        // null even if a category was set on the superclass directly.
        return categories != null && categories.length > 0 ? categories[0] : null;
    }

    @JsonGetter(ALIAS_CITY)
    @Override
    public String getCity() {
        return super.getCity();
    }

    @JsonGetter(ALIAS_CURRENT_REBATE_PERCENTAGE)
    @Override
    public BigDecimal getCurrentRebatePercentage() {
        return super.getCurrentRebatePercentage();
    }

    @JsonGetter(ALIAS_DISTANCE)
    @Override
    public double getDistance() {
        return super.getDistance();
    }

    @JsonGetter(ALIAS_GROUP_NAME)
    @Override
    public String getGroupName() {
        return super.getGroupName();
    }

    @JsonGetter(ALIAS_GUID)
    @Override
    public String getGuid() {
        return super.getGuid();
    }

    // Latitude and longitude are returned as a single location field
    @JsonGetter(ALIAS_LOCATION)
    public String getLocation() {
        // Example: latitude 40.5 and longitude -74.25 give "40.5,-74.25", the same form
        // setLocation accepts back.
        return String.valueOf(getLatitude()) + "," + String.valueOf(getLongitude());
    }

    @JsonGetter(ALIAS_LOCATION_TYPE_ID)
    @Override
    public int getLocationTypeId() {
        return super.getLocationTypeId();
    }

    @JsonGetter(ALIAS_LOGO_FILENAME)
    @Override
    public String getLogoFileName() {
        return super.getLogoFileName();
    }

    @JsonGetter(ALIAS_MERCHANT_GROUP_GUID)
    @Override
    public String getMerchantGroupGuid() {
        return super.getMerchantGroupGuid();
    }

    @JsonGetter(ALIAS_STATE_ABBREVIATION)
    @Override
    public String getStateAbbreviation() {
        return super.getStateAbbreviation();
    }

    @JsonGetter(ALIAS_ZIP_CODE)
    @Override
    public String getZipCode() {
        return super.getZipCode();
    }

    @JsonGetter(ALIAS_HIDE_REBATE)
    @Override
    public boolean hideRebate() {
        return super.hideRebate();
    }

    @JsonSetter(ALIAS_ADDRESS_LINE_1)
    @Override
    public void setAddressLine1(String addressLine1) {
        super.setAddressLine1(addressLine1);
    }

    @JsonSetter(ALIAS_AFFILIATE_URL)
    @Override
    public void setAffiliateUrl(String affiliateUrl) {
        super.setAffiliateUrl(affiliateUrl);
    }

    @JsonSetter(ALIAS_AGGREGATOR_ID)
    @Override
    public void setAggregatorId(int aggregatorId) {
        super.setAggregatorId(aggregatorId);
    }

    public void setCategories(String[] categories) {
        this.categories = categories;
        // The whole array is kept, but only a non-empty one updates the inherited category with
        // its first entry; null or an empty array leaves the earlier superclass category as it
        // was, while getCategory then returns null.
        if ((categories != null) && (categories.length > 0)) {
            super.setCategory(categories[0]);
        }
    }

    @JsonSetter(ALIAS_CITY)
    @Override
    public void setCity(String city) {
        super.setCity(city);
    }

    @JsonSetter(ALIAS_CURRENT_REBATE_PERCENTAGE)
    @Override
    public void setCurrentRebatePercentage(BigDecimal currentRebatePercentage) {
        super.setCurrentRebatePercentage(currentRebatePercentage);
    }

    @JsonSetter(ALIAS_DISTANCE)
    @Override
    public void setDistance(double distance) {
        super.setDistance(distance);
    }

    @JsonSetter(ALIAS_GROUP_NAME)
    @Override
    public void setGroupName(String groupName) {
        super.setGroupName(groupName);
    }

    @JsonSetter(ALIAS_GUID)
    @Override
    public void setGuid(String guid) {
        super.setGuid(guid);
    }

    @JsonSetter(ALIAS_HIDE_REBATE)
    @Override
    public void setHideRebate(boolean hideRebate) {
        super.setHideRebate(hideRebate);
    }

    // Latitude and longitude are returned as a single location field
    @JsonSetter(ALIAS_LOCATION)
    public void setLocation(String latitudeLongitude) {
        // Null or empty input leaves latitude and longitude unchanged.
        if (!TextUtils.isEmpty(latitudeLongitude)) {
            String[] latitudeLongitudeSplit = latitudeLongitude.split(",");
            // Only exactly two parts are used: "40.5,-74.25" sets both, while "40.5" or "1,2,3"
            // change nothing; a part that is not a number makes Double.parseDouble throw
            // NumberFormatException, and if only the second part fails, the latitude has already
            // been set.
            if (latitudeLongitudeSplit.length == 2) {
                setLatitude(Double.parseDouble(latitudeLongitudeSplit[0]));
                setLongitude(Double.parseDouble(latitudeLongitudeSplit[1]));
            }
        }
    }

    @JsonSetter(ALIAS_LOCATION_TYPE_ID)
    @Override
    public void setLocationTypeId(int locationTypeId) {
        super.setLocationTypeId(locationTypeId);
    }

    @JsonSetter(ALIAS_LOGO_FILENAME)
    @Override
    public void setLogoFileName(String logoFileName) {
        super.setLogoFileName(logoFileName);
    }

    @JsonSetter(ALIAS_MERCHANT_GROUP_GUID)
    @Override
    public void setMerchantGroupGuid(String merchantGroupGuid) {
        super.setMerchantGroupGuid(merchantGroupGuid);
    }

    @JsonSetter(ALIAS_STATE_ABBREVIATION)
    @Override
    public void setStateAbbreviation(String stateAbbreviation) {
        super.setStateAbbreviation(stateAbbreviation);
    }

    @JsonSetter(ALIAS_ZIP_CODE)
    @Override
    public void setZipCode(String zipCode) {
        super.setZipCode(zipCode);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString());
        // Reopens the superclass text by replacing its last " }" and everything after it with ",
        // ", so categories land inside the same braces; e.g. "{ guid: a }" with categories x and y
        // becomes "{ guid: a, categories: [ x, y ] }". The superclass string must contain " }",
        // because lastIndexOf would return -1 and replace would then throw.
        sb.replace(sb.lastIndexOf(" }"), sb.length(), ", ");

        sb.append("categories: ");
        if (categories != null) {
            sb.append("[ ");
            // The separator goes only between entries, so an empty array prints as "[  ]".
            for (int i = 0; i < categories.length; ++i) {
                sb.append(categories[i]);
                if (i != categories.length - 1) {
                    sb.append(", ");
                }
            }
            sb.append(" ]");
        } else {
            sb.append("null");
        }
        sb.append(" }");

        return sb.toString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the Parcel, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass fields go first because the Parcel constructor calls super(in) before reading
        // categories; swapping either side would misread every later value.
        super.writeToParcel(dest, flags);

        dest.writeStringArray(categories);
    }

    /**
     * Android uses this creator to rebuild single instances and typed arrays from a Parcel,
     * delegating to the Parcel constructor.
     */
    public static final Parcelable.Creator<MerchantCloudSearch> CREATOR =
            new Parcelable.Creator<MerchantCloudSearch>() {

                public MerchantCloudSearch createFromParcel(Parcel in) {
                    return new MerchantCloudSearch(in);
                }

                public MerchantCloudSearch[] newArray(int size) {
                    return new MerchantCloudSearch[size];
                }
            };

    public MerchantCloudSearch(Parcel in) {
        super(in);
        // createStringArray restores what writeStringArray wrote, including a null array.
        categories = in.createStringArray();
    }
}
