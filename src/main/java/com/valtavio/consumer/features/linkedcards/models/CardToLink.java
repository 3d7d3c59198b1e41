/*
 * Holds card details entered for linking, mapped to JSON names through the ALIAS constants and
 * passed between Android components as a Parcelable. toMapForApi builds the map sent to the
 * server: it RSA-encrypts the card number and CVV with a given public key, leaves out empty or
 * non-positive fields, widens two-digit years, and always adds agreeTOS as true. writeToParcel and
 * the Parcel constructor must keep the same field order.
 */
package com.valtavio.consumer.features.linkedcards.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valtavio.consumer.utilities.RsaEncryptor;

import java.util.HashMap;
import java.util.Map;

/**
 * With ignoreUnknown, deserialization skips JSON keys that have no matching field.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CardToLink implements Parcelable {

    public static final String ALIAS_CARD_NUMBER = "cardNum";
    public static final String ALIAS_EXPIRATION_MONTH = "expMonth";
    public static final String ALIAS_EXPIRATION_YEAR = "expYear";
    public static final String ALIAS_BILLING_ZIP = "billingZip";
    public static final String ALIAS_CVV = "cvv";
    public static final String ALIAS_NICKNAME = "nickname";
    public static final String ALIAS_AGREE_VISA_TERMS = "agreeTOS";
    public static final String ALIAS_ENROLL_WITH_NETWORK = "enrollWithNetwork";

    @JsonProperty(ALIAS_CARD_NUMBER) public String cardNumber;
    @JsonProperty(ALIAS_EXPIRATION_MONTH) public int expirationMonth;
    @JsonProperty(ALIAS_EXPIRATION_YEAR) public int expirationYear;
    @JsonProperty(ALIAS_BILLING_ZIP) public String billingZip;
    @JsonProperty(ALIAS_CVV) public String cvv;
    @JsonProperty(ALIAS_NICKNAME) public String nickname;

    /**
     * Jackson creates instances through this no-argument constructor and then fills the annotated
     * fields.
     */
    public CardToLink() {
    }

    public String getBillingZip() {
        return billingZip;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCvv() {
        return cvv;
    }

    public int getExpirationMonth() {
        return expirationMonth;
    }

    public int getExpirationYear() {
        return expirationYear;
    }

    public String getNickname() {
        return nickname;
    }

    public void setBillingZip(String billingZip) {
        this.billingZip = billingZip;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public void setExpirationMonth(int expirationMonth) {
        this.expirationMonth = expirationMonth;
    }

    public void setExpirationYear(int expirationYear) {
        this.expirationYear = expirationYear;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Returns a raw HashMap whose values mix encrypted Strings, Integers and a Boolean; each
     * optional key is present only when its field has content.
     */
    public Map toMapForApi(String publicRsaKey) {
        Map map = new HashMap();
        if (!TextUtils.isEmpty(cardNumber)) {
            // If encryption throws, the stack trace is printed and cardNum is left out of the map,
            // and the rest of the map is still built.
            try {
                map.put(
                        ALIAS_CARD_NUMBER,
                        RsaEncryptor.encryptStringWithPublicKey(cardNumber, publicRsaKey)
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Zero, the default for an unset int, and any negative value leave expMonth out.
        if (expirationMonth > 0) {
            map.put(ALIAS_EXPIRATION_MONTH, expirationMonth);
        }
        if (expirationYear > 0) {
            // Years below 2000 are taken as two-digit, so 27 becomes 2027 while 2027 passes
            // through unchanged.
            if (expirationYear < 2000) {
                map.put(ALIAS_EXPIRATION_YEAR, expirationYear + 2000);
            } else {
                map.put(ALIAS_EXPIRATION_YEAR, expirationYear);
            }
        }
        if (!TextUtils.isEmpty(billingZip)) {
            map.put(ALIAS_BILLING_ZIP, billingZip);
        }
        if (!TextUtils.isEmpty(cvv)) {
            // As with the card number, a failed encryption leaves cvv out of the map.
            try {
                // CVV is held as the entered text, so an entered 012 is encrypted as "012".
                map.put(ALIAS_CVV, RsaEncryptor.encryptStringWithPublicKey(
                        cvv, publicRsaKey));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(nickname)) {
            map.put(ALIAS_NICKNAME, nickname);
        }
        // agreeTOS is added as true whatever the other fields hold.
        map.put(ALIAS_AGREE_VISA_TERMS, true);
        return map;
    }

    @Override
    public String toString() {
        return "{ " +
                "cardNumber: " +
                cardNumber +
                ", " +
                "expirationMonth: " +
                expirationMonth +
                ", " +
                "expirationYear: " +
                expirationYear +
                ", " +
                "billingZip: " +
                billingZip +
                ", " +
                "cvv: " +
                cvv +
                ", " +
                "nickname: " +
                nickname +
                " }";
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that the Parcel constructor reads back one by one;
        // changing either side alone would shift values into the wrong fields.
        dest.writeString(this.cardNumber);
        dest.writeInt(this.expirationMonth);
        dest.writeInt(this.expirationYear);
        dest.writeString(this.billingZip);
        dest.writeString(this.cvv);
        dest.writeString(this.nickname);
    }

    /**
     * Reads in exactly the order writeToParcel wrote.
     */
    public CardToLink(Parcel in) {
        this.cardNumber = in.readString();
        this.expirationMonth = in.readInt();
        this.expirationYear = in.readInt();
        this.billingZip = in.readString();
        this.cvv = in.readString();
        this.nickname = in.readString();
    }

    /**
     * Android rebuilds parcelled instances through CREATOR, which hands off to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<CardToLink> CREATOR = new Parcelable.Creator<CardToLink>() {
        @Override
        public CardToLink createFromParcel(Parcel source) {
            return new CardToLink(source);
        }

        @Override
        public CardToLink[] newArray(int size) {
            return new CardToLink[size];
        }
    };
}
