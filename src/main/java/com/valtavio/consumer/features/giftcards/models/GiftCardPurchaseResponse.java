/*
 * Holds the server's answer to a gift-card purchase: the issued gift card's GUID and the echoed
 * reference number. Two client-side fields travel with it: the order that was placed and a
 * known-failure flag. Jackson fills the aliased fields, and Parcelable carries the whole response,
 * including the nested order, across Android components.
 */
package com.valtavio.consumer.features.giftcards.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GiftCardPurchaseResponse implements Parcelable {
    public static final String ALIAS_REFERENCE_NUMBER = "REFNO";
    /**
     * Lowercase key, unlike the uppercase order aliases; Jackson matches names case-sensitively by
     * default.
     */
    public static final String ALIAS_GIFT_CARD_GUID = "gcguid";
    public static final String CARD_STATUS_UNKNOWN_EXCEPTION_MESSAGE = "gift card status unknown";

    @JsonProperty(ALIAS_GIFT_CARD_GUID) public String giftCardGuid;
    @JsonProperty(ALIAS_REFERENCE_NUMBER) public String referenceNumber;
    /**
     * No alias, so Jackson binds these as "giftCardPurchaseOrder" and "knownFailure" if they
     * appear in the JSON. Otherwise they stay null and false until set.
     */
    public GiftCardPurchaseOrder giftCardPurchaseOrder;
    public boolean knownFailure;

    public String getGiftCardGuid() {
        return giftCardGuid;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public GiftCardPurchaseOrder getGiftCardPurchaseOrder() {
        return giftCardPurchaseOrder;
    }

    public boolean hasKnownFailure() {
        return knownFailure;
    }

    public void setGiftCardPurchaseOrder(GiftCardPurchaseOrder giftCardPurchaseOrder) {
        this.giftCardPurchaseOrder = giftCardPurchaseOrder;
    }

    public void setKnownFailure(boolean knownFailure) {
        this.knownFailure = knownFailure;
    }

    public GiftCardPurchaseResponse() {
        // Required for deserialization
    }

    /**
     * Starts with only the order attached. The GUID and reference number stay null and
     * knownFailure stays false.
     */
    public GiftCardPurchaseResponse(GiftCardPurchaseOrder giftCardPurchaseOrder) {
        this.giftCardPurchaseOrder = giftCardPurchaseOrder;
    }

    @Override
    public String toString() {
        return "{ referenceNumber: " + referenceNumber + ", " +
                "giftCardGuid: " + giftCardGuid + ", " +
                "giftCardPurchaseOrder: " + giftCardPurchaseOrder + ", " +
                "knownFailure: " + knownFailure + " }";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(referenceNumber);
        dest.writeString(giftCardGuid);
        // writeParcelable writes the class name before the order's own fields, so the reader needs
        // a class loader that can resolve GiftCardPurchaseOrder. A null order is written and read
        // back as null.
        dest.writeParcelable(giftCardPurchaseOrder, flags);
        // Parcel in this API has no boolean writer, so the flag travels as a byte: true becomes 1,
        // false 0.
        byte knownFailureByte = (byte) (knownFailure ? 1 : 0);
        dest.writeByte(knownFailureByte);
    }

    public GiftCardPurchaseResponse(Parcel in) {
        referenceNumber = in.readString();
        giftCardGuid = in.readString();
        giftCardPurchaseOrder = in.readParcelable(GiftCardPurchaseOrder.class.getClassLoader());
        byte knownFailureByte = in.readByte();
        // Any non-zero byte reads as true, mirroring the 1/0 written above.
        knownFailure = knownFailureByte != 0;
    }

    public static final Creator<GiftCardPurchaseResponse> CREATOR = new Creator<GiftCardPurchaseResponse>() {
        @Override
        public GiftCardPurchaseResponse createFromParcel(Parcel in) {
            return new GiftCardPurchaseResponse(in);
        }

        @Override
        public GiftCardPurchaseResponse[] newArray(int size) {
            return new GiftCardPurchaseResponse[size];
        }
    };
}
