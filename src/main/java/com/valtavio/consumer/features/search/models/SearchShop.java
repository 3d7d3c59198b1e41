package com.valtavio.consumer.features.search.models;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A class that holds the search parameters for a search shop operation.
 */
public class SearchShop implements Parcelable {

    public static final int PAGE_SIZE = 40;

    /**
     * Measured in meters, as Location.distanceTo returns. The test is strict: 9.9 m counts as the
     * same place, 10 m does not.
     */
    public static final int MAX_METERS_FOR_SAME_LOCATION = 10;

    /**
     * Factory used to create {@link SearchShop}s from {@link Parcel}s.
     */
    public static final Parcelable.Creator<SearchShop> CREATOR =
            new Parcelable.Creator<SearchShop>() {

                @Override
                public SearchShop createFromParcel(Parcel source) {
                    return new SearchShop(source);
                }

                @Override
                public SearchShop[] newArray(int size) {
                    return new SearchShop[size];
                }
            };


    /**
     * The user's current location.
     */
    public Location userLocation;

    /**
     * The search location. It matches the user's location or a location they selected.
     */
    public Location searchLocation;

    /**
     * A zip code reference.
     */
    public String zipCode;

    /**
     * A merchant query.
     */
    public String merchantQuery;

    /**
     * A location query.
     */
    public String locationQuery;

    /**
     * A category that the merchants belong to.
     */
    public Suggestion category;

    /**
     * A specific merchant.
     */
    public Suggestion merchant;

    /**
     * The page number.
     */
    public int pageNumber;

    /**
     * The page size.
     */
    public int pageSize;


    /**
     * Construct a new {@link SearchShop} instance.
     */
    public SearchShop() {
        super();

        // Pages are 1-based, so every new search starts at page 1.
        pageNumber = 1;
        pageSize = PAGE_SIZE;
    }

    /**
     * Return this search's category.
     *
     * @return The category. Null if no category is specified.
     */
    public Suggestion getCategory() {
        return category;
    }

    /**
     * Return this search's location query, which is a string.
     *
     * @return The location query. Null if no location query is specified.
     */
    public String getLocationQuery() {
        return locationQuery;
    }

    /**
     * Return this search's merchant.
     *
     * @return The merchant. Null if no merchant is specified.
     */
    public Suggestion getMerchant() {
        return merchant;
    }

    /**
     * Return this search's merchant query, which is a string.
     *
     * @return The merchant query. Null if no merchant query is specified.
     */
    public String getMerchantQuery() {
        return merchantQuery;
    }

    /**
     * Return the search page number.
     *
     * @return The page number. Pages are 1 based.
     */
    public int getPageNumber() {
        return pageNumber;
    }

    /**
     * Return the search page size.
     *
     * @return The page size.
     */
    public int getPageSize() {
        return pageSize;
    }

    /**
     * Return the search location. This is the user's current location or the last location they
     * selected.
     *
     * @return The search location.
     */
    public Location getSearchLocation() {
        return searchLocation;
    }

    /**
     * Get the user's current location.
     *
     * @return The user's current location.
     */
    public Location getUserLocation() {
        return userLocation;
    }

    /**
     * Return this search's zip code.
     *
     * @return The zip code. Null if no zip code is specified.
     */
    public String getZipCode() {
        return zipCode;
    }

    /**
     * Indicates whether the search is being performed at the user's current location.
     *
     * @return true if the search is being performed at the user's current location, otherwise false.
     */
    public boolean searchAtUsersCurrentLocation() {
        // If either location is null, the result is false rather than an exception.
        return userLocation != null
                && searchLocation != null
                && userLocation.distanceTo(searchLocation) < MAX_METERS_FOR_SAME_LOCATION;
    }

    /**
     * Set this search's category.
     *
     * @param category The category. Null if no category is specified.
     */
    public void setCategory(Suggestion category) {
        // The category's GUID must be a decimal integer string, or parseInt throws. A GUID of "0"
        // means no category.
        this.category = category;

        // A category with GUID 0 is treated as no category.
        if (category != null
                && (Integer.parseInt(category.getGuid()) == 0)) {
            this.category = null;
        }

        // Setting any category, even null, drops the selected merchant. The criteria changed, so
        // paging restarts.
        merchant = null;
        pageNumber = 1;
    }

    /**
     * Set this search's merchant.
     *
     * @param merchant The merchant. Null if no merchant is specified.
     */
    public void setMerchant(Suggestion merchant) {
        // Unlike setCategory, this keeps the current category.
        this.merchant = merchant;
        pageNumber = 1;
    }

    /**
     * Set this search's merchant query. If a merchant query does not match either the
     * selected/assigned merchant or category, the merchant or category reference held by the search
     * is set to null.
     *
     * @param merchantQuery The merchant query. Null if no merchant query is specified.
     */
    public void setMerchantQuery(String merchantQuery) {
        this.merchantQuery = merchantQuery;

        // Clearing both first means a null query never reaches toLowerCase below, because the
        // checks that follow then see null references.
        if (merchantQuery == null) {
            merchant = null;
            category = null;
        }

        // The match ignores case: a merchant with text "Coffee Shop" survives the query "coffee
        // shop", and any other query drops it.
        if (merchant != null
                && !merchant.getText().toLowerCase().equals(merchantQuery.toLowerCase())) {
            merchant = null;
        }

        if (category != null
                && !category.getText().toLowerCase().equals(merchantQuery.toLowerCase())) {
            category = null;
        }

        pageNumber = 1;
    }

    /**
     * Set the search page number.
     *
     * @param pageNumber The page number. Pages are 1 based.
     */
    public void setPageNumber(int pageNumber) {
        // This is the only setter that does not reset paging. The value is taken as given, with
        // pages 1-based.
        this.pageNumber = pageNumber;
    }

    /**
     * Set the search location. If this property is set to a value different from that of the user's
     * current location then the search is being performed at a user selected location; else, it is
     * being performed at the user's current location.
     *
     * @param location The search location. If set with same reference of the user's current location
     *                 then the search is being performed at the user's current location.
     */
    public void setSearchLocation(Location location) {
        // Clears the typed location query but keeps zipCode.
        searchLocation = location;
        locationQuery = null;
        pageNumber = 1;
    }

    /**
     * Set the user's current location. The search location is set to the same location.
     *
     * @param location The user's current location.
     */
    public void setUserLocation(Location location) {
        userLocation = location;
        // Same reference, so searchAtUsersCurrentLocation is true (distance 0) whenever the
        // location is non-null.
        searchLocation = userLocation;
        locationQuery = null;
        pageNumber = 1;
    }

    /**
     * Set this search's zip code.
     *
     * @param zipCode The zip code. Null if no zip code is specified.
     */
    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
        // The zip code also becomes the location query, replacing any earlier text.
        this.locationQuery = zipCode;
        pageNumber = 1;
    }

    /**
     * Get a string representation of this {@link SearchShop}.
     *
     * @return The string representation of this object.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{ userLocation: ").append(userLocation)
                .append(", ").append("searchLocation: ").append(searchLocation)
                .append(", ").append("zipCode: ").append(zipCode)
                .append(", ").append("merchantQuery: ").append(merchantQuery)
                .append(", ").append("locationQuery: ").append(locationQuery)
                .append(", ").append("category: ").append(category)
                .append(", ").append("merchant: ").append(merchant)
                .append(", ").append("pageNumber: ").append(pageNumber)
                .append(", ").append("pageSize: ").append(pageSize)
                .append(" }");
        return builder.toString();
    }

    /**
     * Flatten this {@link SearchShop} instance to a {@link Parcel}.
     *
     * @param dest The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or PARCELABLE_WRITE_RETURN_VALUE.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nine fields in a fixed order. The Parcel constructor must read them in exactly this
        // sequence.
        dest.writeParcelable(userLocation, flags);
        dest.writeParcelable(searchLocation, flags);
        dest.writeString(zipCode);
        dest.writeString(merchantQuery);
        dest.writeString(locationQuery);
        // writeParcelable records the runtime class, so a LocationSuggestion or MerchantSuggestion
        // stored here is restored as that subclass.
        dest.writeParcelable(category, flags);
        dest.writeParcelable(merchant, flags);
        dest.writeInt(pageNumber);
        dest.writeInt(pageSize);
    }

    /**
     * Construct a new {@link SearchShop} instance from a {@link Parcel}.
     *
     * @param source The parcel containing the data with which this object should be created.
     */
    public SearchShop(Parcel source) {
        userLocation = source.readParcelable(Location.class.getClassLoader());
        searchLocation = source.readParcelable(Location.class.getClassLoader());
        zipCode = source.readString();
        merchantQuery = source.readString();
        locationQuery = source.readString();
        // The loader must also see Suggestion's subclasses, which sit in the same package.
        category = source.readParcelable(Suggestion.class.getClassLoader());
        merchant = source.readParcelable(Suggestion.class.getClassLoader());
        pageNumber = source.readInt();
        pageSize = source.readInt();
    }

    /**
     * Set the search location from a location suggestion. A current location suggestion sets the
     * user's location; any other suggestion sets the search location from its latitude and
     * longitude, and takes its text as location query and its zip code.
     *
     * @param suggestion The location suggestion's object, which holds the search location.
     */
    public void setSearchLocation(LocationSuggestion suggestion) {
        if (suggestion != null) {

            if (suggestion instanceof CurrentLocationSuggestion) {

                // A current location suggestion built with the no-argument constructor has a null
                // location, which clears both user and search location.
                setUserLocation(((CurrentLocationSuggestion) suggestion).getLocation());

                locationQuery = null;
                // setUserLocation does not touch zipCode, so it is cleared here.
                zipCode = null;

            } else {
                // Only latitude and longitude are carried over. The provider name just tags where
                // the location came from.
                searchLocation = new Location("suggestion");
                searchLocation.setLatitude(suggestion.getLatitude());
                searchLocation.setLongitude(suggestion.getLongitude());

                // Unlike setZipCode, the query here is the suggestion's text, not its zip code.
                locationQuery = suggestion.getText();
                zipCode = suggestion.getZipCode();
            }

        } else {
            // The user location is kept, so searchAtUsersCurrentLocation becomes false.
            searchLocation = null;
            locationQuery = null;
            zipCode = null;
        }

        pageNumber = 1;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }
}
