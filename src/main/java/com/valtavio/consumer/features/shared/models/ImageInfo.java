/*
 * Holds one action string for an image, read from the JSON key Action and passed through a Parcel
 * as a single string. ACTION_REPLACE and ACTION_DELETE name the two action values defined here.
 * However, the field and setAction accept any string, including null.
 */
package com.valtavio.consumer.features.shared.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A model used to represent an action taken on an image.
 * <p/>
 * Aliases:
 * Action
 */
@JsonIgnoreProperties(ignoreUnknown = true) public class ImageInfo implements Parcelable {

  public static final String ALIAS_ACTION = "Action";
  public static final String ACTION_REPLACE = "Replace";
  public static final String ACTION_DELETE = "Delete";
  @JsonProperty(ALIAS_ACTION) public String action;

  /* Constructor */
  public ImageInfo() {
  }

  /**
   * Reads the single string that writeToParcel writes, so a null action stays null.
   */
  public ImageInfo(Parcel in) {
    action = in.readString();
  }

  public static final Parcelable.Creator<ImageInfo> CREATOR = new Parcelable.Creator<ImageInfo>() {
    public ImageInfo createFromParcel(Parcel in) {
      return new ImageInfo(in);
    }

    public ImageInfo[] newArray(int size) {
      return new ImageInfo[size];
    }
  };

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel out, int flags) {
    out.writeString(action);
  }

  public String getAction() {
    return action;
  }

  public void setAction(String action) {
    this.action = action;
  }

  /**
   * Returns a string representation of the object.
   *
   * @return a string representation of the object
   */
  @Override
  public String toString() {
    return "{ " + "action: " + action + " }";
  }

  /**
   * With source retention, this annotation is discarded at compile time and is absent from the
   * class file.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface Action {
  }
}
