/*
 * Holds a zip code with its city and state data, read from the JSON keys ID, City, StateID and
 * State, and passes it through a Parcel. zipCode has no JsonProperty alias; it is set by the
 * one-argument constructor or setZipCode. The Parcel form carries zipCode along with the other
 * four fields.
 */
package com.valtavio.consumer.features.shared.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An object containing the meta data associated with a zip code.
 * <p/>
 * Aliases:
 * ID
 * City
 * StateID
 * State
 */
@JsonIgnoreProperties(ignoreUnknown = true) public class ZipCode implements Parcelable {

  public static final String ALIAS_ID = "ID";
  public static final String ALIAS_CITY = "City";
  public static final String ALIAS_STATE = "State";
  public static final String ALIAS_STATE_ID = "StateID";

  @JsonProperty(ALIAS_ID) public int id;
  /**
   * This field has no alias, so a response that omits it leaves it null until it is set by a
   * constructor or setZipCode.
   */
  public String zipCode;
  @JsonProperty(ALIAS_CITY) public String city;
  @JsonProperty(ALIAS_STATE_ID) public int stateId;
  @JsonProperty(ALIAS_STATE) public String state;

  /* Constructor */
  public ZipCode() {
  }

  public ZipCode(String zipCode) {
    this.zipCode = zipCode;
  }

  /**
   * Reads int, string, string, int, string, in the same order writeToParcel writes. Any mismatch
   * shifts values into the wrong fields.
   */
  public ZipCode(Parcel in) {
    id = in.readInt();
    zipCode = in.readString();
    city = in.readString();
    stateId = in.readInt();
    state = in.readString();
  }

  /**
   * Android uses this CREATOR field to rebuild ZipCode objects from a Parcel, and newArray to
   * allocate arrays of nulls.
   */
  public static final Parcelable.Creator<ZipCode> CREATOR = new Parcelable.Creator<ZipCode>() {
    public ZipCode createFromParcel(Parcel in) {
      return new ZipCode(in);
    }

    public ZipCode[] newArray(int size) {
      return new ZipCode[size];
    }
  };

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel out, int flags) {
    out.writeInt(id);
    out.writeString(zipCode);
    out.writeString(city);
    out.writeInt(stateId);
    out.writeString(state);
  }

  public String getCity() {
    return city;
  }

  public int getId() {
    return id;
  }

  public String getState() {
    return state;
  }

  public int getStateId() {
    return stateId;
  }

  public String getZipCode() {
    return zipCode;
  }

  public void setZipCode(String zipCode) {
    this.zipCode = zipCode;
  }

  /**
   * Returns a string representation of the object.
   *
   * @return a string representation of the object
   */
  @Override
  public String toString() {
    // Unset ids print as 0 and unset strings as null.
    return "{ "
      + "id: " + id
      + ", "
      + "zipCode: " + zipCode
      + ", "
      + "city: " + city
      + ", "
      + "stateId: " + stateId
      + ", "
      + "state: " + state
      + " }";
  }
}
