/*
 * Holds one attribute value for an entity, keyed by entity id and attribute type id. Jackson fills
 * it from the short keys EID, ATID and AV, and it travels between Android components as a
 * Parcelable. The Parcel constructor reads two ints and then a string, in the same order
 * writeToParcel writes them.
 */
package com.valtavio.consumer.features.shared.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Contains the entityId, attributeTypeId, and attributeValue associated with an attribute.
 * <p/>
 * Aliases:
 * EID
 * ATID
 * AV
 */
@JsonIgnoreProperties(ignoreUnknown = true) public class EntityAttribute implements Parcelable {
  @JsonProperty("EID") public int entityId;
  @JsonProperty("ATID") public int attributeTypeId;
  @JsonProperty("AV") public String attributeValue;

  /* Constructor */
  public EntityAttribute() {
  }

  /**
   * Reads must follow writeToParcel's order exactly. Both ids are ints, so swapping the two reads
   * would silently exchange entityId and attributeTypeId.
   */
  public EntityAttribute(Parcel in) {
    entityId = in.readInt();
    attributeTypeId = in.readInt();
    attributeValue = in.readString();
  }

  /**
   * Android finds this static CREATOR field by name to rebuild instances from a Parcel. newArray
   * returns an array of the requested size filled with nulls.
   */
  public static final Parcelable.Creator<EntityAttribute> CREATOR =
    new Parcelable.Creator<EntityAttribute>() {
      public EntityAttribute createFromParcel(Parcel in) {
        return new EntityAttribute(in);
      }

      public EntityAttribute[] newArray(int size) {
        return new EntityAttribute[size];
      }
    };

  /**
   * Returns zero because the object holds no file descriptors.
   */
  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel out, int flags) {
    out.writeInt(entityId);
    out.writeInt(attributeTypeId);
    // writeString accepts null, so a missing attributeValue comes back as null.
    out.writeString(attributeValue);
  }

  public int getAttributeTypeId() {
    return attributeTypeId;
  }

  public String getAttributeValue() {
    return attributeValue;
  }

  public int getEntityId() {
    return entityId;
  }

  /**
   * Returns a string representation of the object.
   *
   * @return a string representation of the object
   */
  @Override
  public String toString() {
    return "{ "
      + "entityId: " + entityId
      + ", "
      + "attributeTypeId: " + attributeTypeId
      + ", "
      + "attributeValue: " + attributeValue
      + " }";
  }
}
