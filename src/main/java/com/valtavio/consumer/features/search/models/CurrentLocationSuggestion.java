package com.valtavio.consumer.features.search.models;

import android.content.Context;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.valtavio.consumer.R;

/**
 * A suggestion for the user's current location. This suggestion is a special case and has a
 * different representation / behaviour than the rest of the suggestions.
 */
public class CurrentLocationSuggestion extends LocationSuggestion {

    /**
     * Factory used to create {@link CurrentLocationSuggestion}s from {@link Parcel}s.
     */
    public static final Parcelable.Creator<CurrentLocationSuggestion> CREATOR =
            new Parcelable.Creator<CurrentLocationSuggestion>() {

                @Override
                public CurrentLocationSuggestion createFromParcel(Parcel source) {
                    // Each subclass declares its own CREATOR so that unparcelling yields a
                    // CurrentLocationSuggestion with its location, not the parent type.
                    return new CurrentLocationSuggestion(source);
                }

                @Override
                public CurrentLocationSuggestion[] newArray(int size) {
                    return new CurrentLocationSuggestion[size];
                }
            };


    /**
     * A location reference. It may be null.
     */
    public Location location;


    /**
     * Construct a new {@link CurrentLocationSuggestion} instance.
     */
    public CurrentLocationSuggestion() {
        super();
    }

    /**
     * Get a location reference.
     *
     * @return The location reference. May be null.
     */
    public Location getLocation() {
        return location;
    }

    /**
     * Get a string representation of this {@link CurrentLocationSuggestion}.
     *
     * @return The string representation of this object.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(super.toString());
        // Relies on the parent output ending with " }". That closer becomes ", " so the location
        // lands inside the braces, e.g. "{ ... zipCode: null }" turns into "{ ... zipCode: null,
        // location: ... }". Without the closer, lastIndexOf gives -1 and replace throws.
        builder.replace(builder.lastIndexOf(" }"), builder.length(), ", ");
        builder.append("location: ");
        builder.append(location);
        builder.append(" }");
        return builder.toString();
    }

    /**
     * Flatten this {@link CurrentLocationSuggestion} instance to a {@link Parcel}.
     *
     * @param dest The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or PARCELABLE_WRITE_RETURN_VALUE.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after all parent fields. The Parcel constructor must read it in this same
        // position. A null location is written as null and comes back as null.
        dest.writeParcelable(location, flags);
    }

    /**
     * Construct a new {@link CurrentLocationSuggestion} with the provided context and location. It is
     * assumed that the location is not null and its latitude and longitude properties are referenced
     * to calculate its GUID.
     *
     * @param context The application context.
     * @param location The location reference. Must not be null.
     */
    public CurrentLocationSuggestion(Context context, Location location) {
        super();

        text = context.getString(R.string.shop_search_current_location);
        // location must be non-null because its coordinates are read below to build the GUID, e.g.
        // 40.5 and -73.25 give "[40.5,-73.25]".
        this.location = location;

        // The GUID takes the form "[latitude,longitude]".
        setGuidAndLatLong(new double[]{
                location.getLatitude(), location.getLongitude()
        });
    }

    /**
     * Construct a new {@link CurrentLocationSuggestion} instance from a {@link Parcel}.
     *
     * @param source The parcel containing the data with which this object should be created.
     */
    public CurrentLocationSuggestion(Parcel source) {
        super(source);
        // Read after the parent's fields, matching the order in writeToParcel.
        location = source.readParcelable(Location.class.getClassLoader());
    }
}
