package com.valtavio.consumer.features.search.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

/**
 * A location suggestion. Location suggestions contain a latitude and longitude reference.
 */
public class LocationSuggestion extends Suggestion {

    /**
     * Alias of the zip code field.
     */
    public static final String ALIAS_ZIP_CODE = "FLD1";

    /**
     * Factory used to create {@link LocationSuggestion}s from {@link Parcel}s.
     */
    public static final Parcelable.Creator<LocationSuggestion> CREATOR =
            new Parcelable.Creator<LocationSuggestion>() {

                @Override
                public LocationSuggestion createFromParcel(Parcel source) {
                    // A separate CREATOR keeps unparcelled objects of this class from becoming
                    // plain Suggestions.
                    return new LocationSuggestion(source);
                }

                @Override
                public LocationSuggestion[] newArray(int size) {
                    return new LocationSuggestion[size];
                }
            };


    /**
     * A latitude reference.
     */
    public double latitude;

    /**
     * A longitude reference.
     */
    public double longitude;

    /**
     * The location's, if defined, zip code.
     */
    @JsonProperty(ALIAS_ZIP_CODE)
    public String zipCode;


    /**
     * Construct a new {@link LocationSuggestion} instance.
     */
    public LocationSuggestion() {
        super();
    }

    /**
     * Get the location's GUID.
     *
     * @return The location suggestion's GUID.
     */
    @Override
    @JsonGetter(ALIAS_GUID)
    public String getGuid() {
        // Serialization writes the GUID string under the same key that setGuidAndLatLong reads as
        // a coordinate pair.
        return super.getGuid();
    }

    /**
     * Get a latitude reference.
     *
     * @return The latitude reference.
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * Get a longitude reference.
     *
     * @return The longitude reference.
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * Get a zip code reference.
     *
     * @return The zip code reference. May be null.
     */
    public String getZipCode() {
        return zipCode;
    }

    /**
     * Set the location suggestion's latitude and longitude. These properties are combined in the
     * location suggestion's GUID. Arrays that are null or do not hold exactly two values are ignored.
     *
     * @param guid The location suggestion's latitude and longitude values.
     */
    @JsonSetter(ALIAS_GUID)
    public void setGuidAndLatLong(double[] guid) {
        if (guid != null && guid.length == 2) {
            // Any other input leaves latitude, longitude and guid untouched, so a fresh object
            // keeps 0.0, 0.0 and a null GUID.
            latitude = guid[0];
            longitude = guid[1];

            // The GUID is rebuilt from the stored doubles, e.g. {12.5, -3.0} gives "[12.5,-3.0]".
            // Two location suggestions at the same coordinates therefore compare equal.
            this.guid = new StringBuilder("[")
                    .append(latitude).append(",").append(longitude)
                    .append("]")
                    .toString();
        }
    }

    /**
     * Get a string representation of this {@link LocationSuggestion}.
     *
     * @return The string representation of this object.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // CurrentLocationSuggestion edits this output and expects it to end with " }".
        builder.append("{ guid: ").append(guid)
                .append(", ").append("text: ").append(text)
                .append(", ").append("latitude: ").append(latitude)
                .append(", ").append("longitude: ").append(longitude)
                .append(", ").append("zipCode: ").append(zipCode)
                .append(" }");
        return builder.toString();
    }

    /**
     * Flatten this {@link LocationSuggestion} instance to a {@link Parcel}.
     *
     * @param dest The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or PARCELABLE_WRITE_RETURN_VALUE.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Order must match the Parcel constructor: parent fields, latitude, longitude, zip code.
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(zipCode);
    }

    /**
     * Construct a new {@link LocationSuggestion} instance from a {@link Parcel}.
     *
     * @param source The parcel containing the data with which this object should be created.
     */
    public LocationSuggestion(Parcel source) {
        super(source);
        // Same order as writeToParcel. A mismatch would shift every later value.
        latitude = source.readDouble();
        longitude = source.readDouble();
        zipCode = source.readString();
    }
}
