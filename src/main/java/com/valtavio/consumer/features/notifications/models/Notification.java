/*
 * Model for a notification read from JSON and passed between Android components in a Parcel.
 * Jackson builds it through the no-arg constructor and fills the public fields, matching the ALIAS
 * keys and skipping unknown ones. The nested Entity describes the sender the same way. For each
 * class, writeToParcel and the Parcel constructor must keep the same field order: typeId, message,
 * sender for Notification, and guid, name, imageUrl for Entity.
 */
package com.valtavio.consumer.features.notifications.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Notification implements Parcelable {
    /**
     * Known values of typeId; nothing here limits typeId to these, so an unlisted code is kept as
     * it arrives.
     */
    public static final int TYPE_GENERAL = 50000;
    public static final int TYPE_GEOFENCE = 50001;
    public static final int TYPE_USER_INVITED_TO_CAUSE = 3;
    public static final int TYPE_USER_TRANSFER_TO_YOU = 138;
    public static final int TYPE_USER_COMMENTED_ON_POST = 139;
    public static final int TYPE_CARD_AUTO_RELOAD_INITIATED = 12;
    public static final int TYPE_CARD_RELOAD_FAILED = 14;
    public static final int TYPE_MERCHANT_REBATE_EARNED = 106;
    public static final int TYPE_REBATE_PAID_TO_CAUSE_BY_USER = 102;
    public static final int TYPE_USER_HAS_JOINED_CAUSE = 103;
    public static final int TYPE_USER_TRANSFER_TO_CAUSE = 15;
    public static final int TYPE_REBATE_REVERSED_AFTER_RETURN = 56;
    public static final int TYPE_SUBSEQUENT_REWARDS_PAYMENT = 1005;
    public static final int TYPE_NEW_POST_IN_CAUSE = 163;
    public static final int TYPE_CONFIRM_BANK_ACCOUNT_FIRST_ALERT = 43;
    public static final int TYPE_CONNECTION_REQUEST_PENDING = 98;
    public static final int TYPE_CONNECTION_REQUEST_ACCEPTED = 99;
    public static final int TYPE_CAUSE_APPROVAL_RECEIVED = 33;
    public static final String ALIAS_TYPE_ID = "ETTI";
    public static final String ALIAS_MESSAGE = "message";
    public static final String ALIAS_SENDER = "sender";
    /**
     * Required by Parcelable for rebuilding instances; createFromParcel defers to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Notification> CREATOR = new Parcelable.Creator<Notification>() {
        @Override
        public Notification createFromParcel(Parcel in) {
            return new Notification(in);
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };
    @JsonProperty(ALIAS_TYPE_ID)
    public int typeId;
    @JsonProperty(ALIAS_MESSAGE)
    public String message;
    @JsonProperty(ALIAS_SENDER)
    public Entity sender;

    /**
     * No-arg constructor for the object mapper.
     */
    public Notification() {
    }

    /**
     * Builds a notification in code; sender stays null.
     */
    public Notification(int typeId, String message) {
        this.typeId = typeId;
        this.message = message;
    }

    /**
     * Reads in the same order writeToParcel writes, and sender comes back null if it was written
     * as null.
     */
    public Notification(Parcel in) {
        typeId = in.readInt();
        message = in.readString();
        // Entity's class loader lets the parcel find the nested class when unmarshalling.
        sender = in.readParcelable(Entity.class.getClassLoader());
    }

    public String getMessage() {
        return message;
    }

    public Entity getSender() {
        return sender;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    /**
     * Debug form that nests the sender's own toString, for example "{ typeId: 3, message: hi,
     * sender: null }" when no sender is set.
     */
    @Override
    public String toString() {
        return "{ typeId: " + typeId + ", "
                + "message: " + message + ", "
                + "sender: " + sender + " }";
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(typeId);
        dest.writeString(message);
        // The flags are passed through to the nested Entity; a null sender is written as null.
        dest.writeParcelable(sender, flags);
    }

    /**
     * Sender details, read from the "id", "name" and "image" keys; unknown keys are ignored as in
     * the outer class.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Entity implements Parcelable {
        public static final String ALIAS_GUID = "id";
        public static final Parcelable.Creator<Entity> CREATOR = new Parcelable.Creator<Entity>() {
            @Override
            public Entity createFromParcel(Parcel in) {
                return new Entity(in);
            }

            @Override
            public Entity[] newArray(int size) {
                return new Entity[size];
            }
        };
        public static final String ALIAS_NAME = "name";
        public static final String ALIAS_IMAGE_URL = "image";
        @JsonProperty(ALIAS_GUID)
        public String guid;
        @JsonProperty(ALIAS_NAME)
        public String name;
        @JsonProperty(ALIAS_IMAGE_URL)
        public String imageUrl;

        public Entity() {
        }

        /**
         * Must match the order in writeToParcel below: guid, name, imageUrl.
         */
        public Entity(Parcel in) {
            guid = in.readString();
            name = in.readString();
            imageUrl = in.readString();
        }

        public String getGuid() {
            return guid;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return "{ guid: " + guid + ", "
                    + "name: " + name + ", "
                    + "imageUrl: " + imageUrl + " }";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(guid);
            dest.writeString(name);
            dest.writeString(imageUrl);
        }
    }
}
