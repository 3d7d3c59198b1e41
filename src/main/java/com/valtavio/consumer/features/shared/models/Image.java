/*
 * Describes an image record that Jackson reads from the keys UIID, UID, ITD, EGID and IU, and
 * carries it between Android components as a Parcelable. The Parcel constructor reads four strings
 * and one int in the same order writeToParcel writes them. The class also holds string constants
 * for image size identifiers and for the JSON key names.
 */
package com.valtavio.consumer.features.shared.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Associates the attributes of an image associated with the ValtaVio app.
 * <p/>
 * Aliases:
 * UIID
 * UID
 * ITD
 * EGID
 * IU
 */
@JsonIgnoreProperties(ignoreUnknown = true) public class Image implements Parcelable {

  /* Constants */
  public static final String SIZE_GUID_140 = "aea930e5f92111e3b0d7001c422e5323";
  public static final String SIZE_GUID_320 = "1af20ea2f9224ef882820f2216b8ba9f";
  public static final String SIZE_GUID_480 = "1c6bdfff4bcd498683a4be602a2f48e3";
  public static final String SIZE_GUID_600 = "b338647ff92111e3b0d7001c422e5323";
  public static final String SIZE_GUID_1000 = "b721fe7af92111e3b0d7001c422e5323";

  /**
   * These ALIAS_ constants repeat the literal keys written in the JsonProperty annotations below.
   * Editing a constant alone does not change how JSON binds.
   */
  public static final String ALIAS_IMAGE_ID = "UIID";
  public static final String ALIAS_ID = "UID";

  public static final String ALIAS_TYPE_ID = "ITD";
  public static final String ALIAS_ENTITY_GUID = "EGID";
  public static final String ALIAS_FILE_NAME = "IU";

  @JsonProperty("UIID") public String imageId;
  @JsonProperty("UID") public String id;
  /**
   * typeId defaults to 0 when ITD is absent, while the string fields stay null.
   */
  @JsonProperty("ITD") public int typeId;
  @JsonProperty("EGID") public String entityGuid;
  @JsonProperty("IU") public String imageFileName;

  /* Constructor */
  public Image() {
  }

  /**
   * The order must match writeToParcel: imageId, id, typeId, entityGuid, imageFileName. Moving the
   * int read would misalign every later field.
   */
  public Image(Parcel in) {
    imageId = in.readString();
    id = in.readString();
    typeId = in.readInt();
    entityGuid = in.readString();
    imageFileName = in.readString();
  }

  /**
   * Android uses this CREATOR field to rebuild Image objects from a Parcel, and to allocate arrays
   * of nulls of a given size.
   */
  public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
    public Image createFromParcel(Parcel in) {
      return new Image(in);
    }

    public Image[] newArray(int size) {
      return new Image[size];
    }
  };

  @Override public int describeContents() {
    return 0;
  }

  /**
   * Null strings are written as null and read back as null by the Parcel constructor.
   */
  @Override public void writeToParcel(Parcel out, int flags) {
    out.writeString(imageId);
    out.writeString(id);
    out.writeInt(typeId);
    out.writeString(entityGuid);
    out.writeString(imageFileName);
  }

  public String getEntityGuid() {
    return entityGuid;
  }

  public String getImageFileName() {
    return imageFileName;
  }

  /**
   * Returns a string representation of the object.
   *
   * @return a string representation of the object
   */
  @Override
  public String toString() {
    // Fields left null print as the text null.
    return "{ "
      + "imageId: " + imageId
      + ", "
      + "id: " + id
      + ", "
      + "typeId: " + typeId
      + ", "
      + "entityGuid: " + entityGuid
      + ", "
      + "imageFileName: " + imageFileName
      + " }";
  }
}
