/*
 * Maps a User onto a JSON layout with snake_case keys such as first_name, user_guid and zip, using
 * Jackson getter and setter annotations. Every override only delegates to the User method of the
 * same name, so values are still stored in User and this class adds just the key names. Jackson
 * writes with the JsonGetter keys and reads with the JsonSetter keys. Keys with no matching setter
 * are skipped because unknown properties are ignored. The Parcelable part reuses User's parcel
 * layout but creates this type, so an object passed through a Parcel keeps the same key mapping.
 */
package com.valtavio.consumer.features.users.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSetter;

@SuppressWarnings({
        "unused",
})
@JsonIgnoreProperties(
        ignoreUnknown = true
)
public class UserNewKeys extends User {

    // Jackson needs this no-argument constructor to create the object before it calls the
    // JsonSetter methods one key at a time.
    public UserNewKeys() {}

    //<editor-fold desc="Getters">

    @Override
    @JsonGetter("city")
    public String getCity() {
        return super.getCity();
    }

    @Override
    @JsonGetter("email")
    public String getEmail() {
        return super.getEmail();
    }

    @Override
    @JsonGetter("first_name")
    public String getFirstName() {
        return super.getFirstName();
    }

    // The JSON key user_guid maps to the Guid property. Reading and writing use the same key, so a
    // JSON round trip keeps the value.
    @Override
    @JsonGetter("user_guid")
    public String getGuid() {
        return super.getGuid();
    }

    @Override
    @JsonGetter("last_name")
    public String getLastName() {
        return super.getLastName();
    }

    @Override
    @JsonGetter("phone")
    public String getPhoneNumber() {
        return super.getPhoneNumber();
    }

    // The JSON key logo carries the value that User keeps as its photo file name.
    @Override
    @JsonGetter("logo")
    public String getPhotoFileName() {
        return super.getPhotoFileName();
    }

    @Override
    @JsonGetter("state")
    public String getStateAbbreviation() {
        return super.getStateAbbreviation();
    }

    @Override
    @JsonGetter("zip")
    public String getZipCode() {
        return super.getZipCode();
    }

    //</editor-fold>

    //<editor-fold desc="Setters">

    @Override
    @JsonSetter("city")
    public void setCity(String city) {
        super.setCity(city);
    }

    @Override
    @JsonSetter("email")
    public void setEmail(String email) {
        super.setEmail(email);
    }

    @Override
    @JsonSetter("first_name")
    public void setFirstName(String firstName) {
        super.setFirstName(firstName);
    }

    @Override
    @JsonSetter("user_guid")
    @SuppressWarnings("SameParameterValue")
    public void setGuid(String guid) {
        super.setGuid(guid);
    }

    @Override
    @JsonSetter("last_name")
    public void setLastName(String lastName) {
        super.setLastName(lastName);
    }

    @Override
    @JsonSetter("phone")
    public void setPhoneNumber(String phoneNumber) {
        super.setPhoneNumber(phoneNumber);
    }

    @Override
    @JsonSetter("logo")
    @SuppressWarnings("SameParameterValue")
    public void setPhotoFileName(String photoFileName) {
        super.setPhotoFileName(photoFileName);
    }

    @Override
    @JsonSetter("state")
    public void setStateAbbreviation(String stateAbbreviation) {
        super.setStateAbbreviation(stateAbbreviation);
    }

    @Override
    @JsonSetter("zip")
    public void setZipCode(String zipCode) {
        super.setZipCode(zipCode);
    }

    //</editor-fold>

    //<editor-fold desc="Parcelable Overrides">

    public static final Parcelable.Creator<UserNewKeys> CREATOR = new Parcelable.Creator<UserNewKeys>() {

        // Builds the object through the Parcel constructor below, so the parcel is read in the
        // order User's parcel code uses.
        @Override
        public UserNewKeys createFromParcel(Parcel in) { return new UserNewKeys(in); }

        @Override
        public UserNewKeys[] newArray(int size) { return new UserNewKeys[size]; }

    };

    // All fields are read by User's Parcel constructor. Nothing extra is written or read here, so
    // the layout stays whatever User defines.
    public UserNewKeys(Parcel in) {
        super(in);
    }

    //</editor-fold>

}
