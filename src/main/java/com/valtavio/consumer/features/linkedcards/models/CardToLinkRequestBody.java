/*
 * Wraps a CardToLink under the JSON key data so it can be serialized as a request body, and
 * parcels it by handing off to CardToLink's own Parcelable support.
 */
package com.valtavio.consumer.features.linkedcards.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CardToLinkRequestBody implements Parcelable {

    public static final String ALIAS_CARD_TO_LINK = "data";

    @JsonProperty(ALIAS_CARD_TO_LINK) public CardToLink cardToLink;

    /**
     * Jackson creates instances through this no-argument constructor.
     */
    public CardToLinkRequestBody() {
    }

    public CardToLink getCardToLink() {
        return cardToLink;
    }

    public CardToLinkRequestBody(CardToLink cardToLink) {
        this.cardToLink = cardToLink;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "{ " +
                "cardToLink: " +
                cardToLink +
                " }";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The nested card is written with flags 0 and rebuilt on read through its own CREATOR.
        dest.writeParcelable(this.cardToLink, 0);
    }

    public CardToLinkRequestBody(Parcel in) {
        // The CardToLink class loader lets the nested CREATOR be found; a null cardToLink written
        // earlier reads back as null.
        this.cardToLink = in.readParcelable(CardToLink.class.getClassLoader());
    }

    public static final Parcelable.Creator<CardToLinkRequestBody> CREATOR = new Parcelable.Creator<CardToLinkRequestBody>() {
        @Override
        public CardToLinkRequestBody createFromParcel(Parcel source) {
            return new CardToLinkRequestBody(source);
        }

        @Override
        public CardToLinkRequestBody[] newArray(int size) {
            return new CardToLinkRequestBody[size];
        }
    };
}
