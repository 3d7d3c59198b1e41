/*
 * Represents a selectable lookup entry that Jackson binds from the keys I, N, K and V. It also has
 * a selected flag with no JsonProperty alias. equals and hashCode use only id, so entries with the
 * same id but different names count as the same entry. LookupList relies on this id matching to
 * mark the selection. The Parcel form writes selected as a byte, so selection survives a trip
 * between components.
 */
package com.valtavio.consumer.features.shared.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A lookup entry with an id, name, key and value, plus a selection flag.
 * <p/>
 * Aliases:
 * I
 * N
 * K
 * V
 */
@JsonIgnoreProperties(ignoreUnknown = true) public class Lookup implements Parcelable {

  public static final String ALIAS_ID = "I";
  public static final String ALIAS_NAME = "N";
  public static final String ALIAS_KEY = "K";
  public static final String ALIAS_VALUE = "V";

  @JsonProperty(ALIAS_ID) public int id;
  @JsonProperty(ALIAS_NAME) public String name;
  @JsonProperty(ALIAS_KEY) public int key;
  @JsonProperty(ALIAS_VALUE) public String value;
  /**
   * Starts false on every constructor path except the Parcel one, which restores the written byte.
   */
  public boolean selected = false;

  /* Constructor */
  public Lookup() {
  }

  public Lookup(int id) {
    this.id = id;
  }

  public Lookup(int id, String name) {
    this.id = id;
    this.name = name;
  }

  public Lookup(Parcel in) {
    id = in.readInt();
    name = in.readString();
    key = in.readInt();
    value = in.readString();
    // Any nonzero byte reads as true; writeToParcel writes only 1 or 0.
    selected = in.readByte() != 0;
  }

  public static final Parcelable.Creator<Lookup> CREATOR = new Parcelable.Creator<Lookup>() {
    public Lookup createFromParcel(Parcel in) {
      return new Lookup(in);
    }

    public Lookup[] newArray(int size) {
      return new Lookup[size];
    }
  };

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel out, int flags) {
    out.writeInt(id);
    out.writeString(name);
    out.writeInt(key);
    out.writeString(value);
    out.writeByte((byte) (selected ? 1 : 0));
  }

  /**
   * Compares ids only, so Lookup(5, "A") equals Lookup(5, "B"). Using getClass instead of
   * instanceof means an instance of a subclass never equals a plain Lookup.
   */
  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Lookup lookup = (Lookup) o;

    return id == lookup.id;
  }

  public int getId() {
    return id;
  }

  public int getKey() {
    return key;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  /**
   * Returns id directly so that objects equal by id always share a hash.
   */
  @Override public int hashCode() {
    return id;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  /**
   * Returns a string representation of the object.
   *
   * @return a string representation of the object
   */
  @Override
  public String toString() {
    return "{ "
      + "id: " + id
      + ", "
      + "name: " + name
      + ", "
      + "key: " + key
      + ", "
      + "value: " + value
      + ", "
      + "selected: " + selected
      + " }";
  }
}
