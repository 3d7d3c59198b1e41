package com.valtavio.consumer.features.search.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A merchant suggestion.
 */
public class MerchantSuggestion extends Suggestion {

    /**
     * Alias of the photo filename field.
     */
    public static final String ALIAS_PHOTO_FILENAME = "FLD1";

    /**
     * Factory used to create {@link MerchantSuggestion}s from {@link Parcel}s.
     */
    public static final Parcelable.Creator<MerchantSuggestion> CREATOR =
            new Parcelable.Creator<MerchantSuggestion>() {

                @Override
                public MerchantSuggestion createFromParcel(Parcel source) {
                    // A separate CREATOR makes unparcelling return this subclass with its photo
                    // filename.
                    return new MerchantSuggestion(source);
                }

                @Override
                public MerchantSuggestion[] newArray(int size) {
                    return new MerchantSuggestion[size];
                }
            };


    /**
     * The merchant's, if defined, photo filename.
     */
    @JsonProperty(ALIAS_PHOTO_FILENAME)
    public String photoFilename;


    /**
     * Construct a new {@link MerchantSuggestion} instance.
     */
    public MerchantSuggestion() {
        super();
    }

    /**
     * Get a photo filename reference.
     *
     * @return The photo filename reference. May be null.
     */
    public String getPhotoFilename() {
        // The JSON key "FLD1" also maps to zipCode in LocationSuggestion. Which field it fills
        // depends on the class being deserialized.
        return photoFilename;
    }

    /**
     * Get a string representation of this {@link MerchantSuggestion}.
     *
     * @return The string representation of this object.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{ guid: ").append(guid)
                .append(", ").append("text: ").append(text)
                .append(", ").append("photoFilename: ").append(photoFilename)
                .append(" }");
        return builder.toString();
    }

    /**
     * Flatten this {@link MerchantSuggestion} instance to a {@link Parcel}.
     *
     * @param dest The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or PARCELABLE_WRITE_RETURN_VALUE.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the parent's guid and text. The Parcel constructor reads it back in this
        // position.
        dest.writeString(photoFilename);
    }

    /**
     * Construct a new {@link MerchantSuggestion} instance from a {@link Parcel}.
     *
     * @param source The parcel containing the data with which this object should be created.
     */
    public MerchantSuggestion(Parcel source) {
        super(source);
        // Read after the parent's fields, matching writeToParcel.
        photoFilename = source.readString();
    }
}
