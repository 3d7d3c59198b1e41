package com.valtavio.consumer.features.search.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A suggestion. Suggestions may have a GUID and/or text reference depending on their type.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Suggestion implements Parcelable {

    /**
     * Alias of the text field.
     */
    public static final String ALIAS_TEXT = "SGST";

    /**
     * Alias of the GUID field.
     */
    public static final String ALIAS_GUID = "GUID";

    /**
     * Suggestion type: location.
     */
    public static final int TYPE_LOCATION = 1;

    /**
     * Suggestion type: merchant.
     */
    public static final int TYPE_MERCHANT = 2;

    /**
     * Factory used to create {@link Suggestion}s from {@link Parcel}s.
     */
    public static final Parcelable.Creator<Suggestion> CREATOR =
            new Parcelable.Creator<Suggestion>() {

                @Override
                public Suggestion createFromParcel(Parcel source) {
                    // The base CREATOR only reads guid and text. Subclasses need their own to
                    // restore their extra fields.
                    return new Suggestion(source);
                }

                @Override
                public Suggestion[] newArray(int size) {
                    return new Suggestion[size];
                }
            };


    /**
     * A GUID reference. It may be null.
     */
    @JsonProperty(ALIAS_GUID)
    public String guid;

    /**
     * A text reference. It may be null.
     */
    @JsonProperty(ALIAS_TEXT)
    public String text;


    /**
     * Construct a new {@link Suggestion} instance.
     */
    public Suggestion() {
        super();
    }

    /**
     * Indicates whether some other object is "equal to" this one.
     *
     * @param o The reference object with which to compare.
     * @return true if this object is the same as the obj argument; false otherwise.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // getClass is used, not instanceof, so a LocationSuggestion never equals a
        // MerchantSuggestion even when the GUIDs match.
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        Suggestion suggestion = (Suggestion) o;
        // Only the GUID counts and text is ignored. This object's guid must be non-null.
        return guid.equals(suggestion.guid);
    }

    /**
     * Get the suggestion's GUID.
     *
     * @return The suggestion's GUID. May be null.
     */
    public String getGuid() {
        return guid;
    }

    /**
     * Get the suggestion's text value.
     *
     * @return The suggestion's text value. May be null.
     */
    public String getText() {
        return text;
    }

    /**
     * Returns a hash code value for this object.
     *
     * @return A hashcode value for this object.
     */
    @Override
    public int hashCode() {
        // Derived from guid alone, matching equals, so equal suggestions share a hash. guid must
        // be non-null.
        return guid.hashCode();
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable's marshaled representation.
     *
     * @return A bitmask indicating the set of special object types marshaled by the Parcelable.
     */
    @Override
    public int describeContents() {
        // No file descriptors are in the flattened data.
        return 0;
    }

    /**
     * Get a string representation of this {@link Suggestion}.
     *
     * @return The string representation of this object.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{ guid: ").append(guid)
                .append(", ").append("text: ").append(text)
                .append(" }");
        return builder.toString();
    }

    /**
     * Flatten this {@link Suggestion} instance to a {@link Parcel}.
     *
     * @param dest The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or PARCELABLE_WRITE_RETURN_VALUE.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Subclasses append their fields after these two, so guid then text always come first in
        // the Parcel.
        dest.writeString(guid);
        dest.writeString(text);
    }

    /**
     * Construct a new {@link Suggestion} with the provided GUID and text.
     *
     * @param guid The suggestion's GUID.
     * @param text The suggestion's text.
     */
    public Suggestion(String guid, String text) {
        super();
        this.guid = guid;
        this.text = text;
    }

    /**
     * Construct a new {@link Suggestion} instance from a {@link Parcel}.
     *
     * @param source The parcel containing the data with which this object should be created.
     */
    public Suggestion(Parcel source) {
        super();
        // Reads in writeToParcel order. Subclass constructors call this before reading their own
        // fields.
        guid = source.readString();
        text = source.readString();
    }
}
