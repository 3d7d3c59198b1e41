/*
 * Models one gift-card purchase order: the ids of the buyer, merchant and payment method, plus the
 * amount and the ids the backend needs to process it. A constructor fills the order from a
 * GiftCardConfig or a Merchant and a LinkedCard, choosing the payment type from the card type.
 * Jackson maps the fields under short wire aliases, and Parcelable lets the order pass between
 * Android components. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.valtavio.consumer.features.giftcards.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valtavio.consumer.features.linkedcards.models.LinkedCard;
import com.valtavio.consumer.features.merchants.models.Merchant;

import java.math.BigDecimal;

/**
 * Extra keys in the server JSON are skipped instead of failing deserialization, so the server can
 * add fields without breaking this model.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GiftCardPurchaseOrder implements Parcelable {
    /**
     * Wire codes sent under "PM". The constructors pick one from the linked card's type id, and an
     * order built by the no-arg constructor keeps the int default 0, which is neither code.
     */
    public static final int PAYMENT_METHOD_SPENDING_ACCOUNT = 1;
    public static final int PAYMENT_METHOD_CREDIT = 2;

    /**
     * Short JSON keys for the annotated fields. PlaceGiftCardOrderRequest writes the same strings
     * as literals, so renaming one here needs the matching change there.
     */
    public static final String ALIAS_REFERENCE_NUMBER = "REFNO";
    public static final String ALIAS_PAYMENT_METHOD_TYPE = "PM";
    public static final String ALIAS_PAYMENT_METHOD_GUID = "PCGUID";
    public static final String ALIAS_MERCHANT_GUID = "MGUID";
    public static final String ALIAS_AMOUNT = "AMT";
    public static final String ALIAS_AGGREGATOR_ID = "AGID";
    public static final String ALIAS_FIS_CLIENT_ID = "CID";

    @JsonProperty(ALIAS_REFERENCE_NUMBER)   public String referenceNumber;

    @JsonProperty(ALIAS_PAYMENT_METHOD_TYPE) public int paymentMethodType;
    @JsonProperty(ALIAS_PAYMENT_METHOD_GUID) public String paymentMethodGuid;
    public String userGuid;

    @JsonProperty(ALIAS_MERCHANT_GUID) public String merchantGuid;
    public String merchantGroupGuid;
    public String merchantGroupName;
    @JsonProperty(ALIAS_AGGREGATOR_ID) public int aggregatorId;
    @JsonProperty(ALIAS_FIS_CLIENT_ID) public String fisClientId;

    /**
     * BigDecimal keeps the decimal amount exact, for example 25.50 stays 25.50 with no binary
     * rounding.
     */
    @JsonProperty(ALIAS_AMOUNT) public BigDecimal amount;

    public int getAggregatorId() {
        return aggregatorId;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getFisClientId() {
        return fisClientId;
    }

    public String getMerchantGroupGuid() {
        return merchantGroupGuid;
    }

    public String getMerchantGroupName() {
        return merchantGroupName;
    }

    public String getMerchantGuid() {
        return merchantGuid;
    }

    public String getPaymentMethodGuid() {
        return paymentMethodGuid;
    }

    public int getPaymentMethodType() {
        return paymentMethodType;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public String getUserGuid() {
        return userGuid;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setMerchantGroupGuid(String groupGuid) {
        this.merchantGroupGuid = groupGuid;
    }

    public void setMerchantGroupName(String groupName) {
        this.merchantGroupName = groupName;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }

    /**
     * Jackson needs a no-arg constructor to create the object before it sets the fields.
     */
    public GiftCardPurchaseOrder() {
        // Required for deserialization
    }

    @Override
    public String toString() {
        // Prints every field, null ones as "null", in a single brace-wrapped line for logs.
        return "{ paymentMethodType: " + paymentMethodType + ", " +
                "referenceNumber: " + referenceNumber + ", " +
                "paymentMethodGuid: " + paymentMethodGuid + ", " +
                "merchantGuid: " + merchantGuid + ", " +
                "merchantGroupGuid: " + merchantGroupGuid + ", " +
                "merchantGroupName: " + merchantGroupName + ", " +
                "userGuid: " + userGuid + ", " +
                "amount: " + amount + ", " +
                "aggregatorId: " + aggregatorId + ", " +
                "fisClientId: " + fisClientId + " }";
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the exact order the Parcel constructor reads in. Inserting or
        // moving a field in only one of the two shifts every later read.
        dest.writeString(referenceNumber);
        dest.writeInt(paymentMethodType);
        dest.writeString(paymentMethodGuid);
        dest.writeString(merchantGuid);
        dest.writeString(merchantGroupGuid);
        dest.writeString(merchantGroupName);
        dest.writeString(userGuid);
        // writeSerializable carries the full BigDecimal, scale included, and also handles a null
        // amount.
        dest.writeSerializable(amount);
        dest.writeInt(aggregatorId);
        dest.writeString(fisClientId);
    }

    public GiftCardPurchaseOrder(Parcel in) {
        referenceNumber = in.readString();
        paymentMethodType = in.readInt();
        paymentMethodGuid = in.readString();
        merchantGuid = in.readString();
        merchantGroupGuid = in.readString();
        merchantGroupName = in.readString();
        userGuid = in.readString();
        // The cast matches the writeSerializable call that put a BigDecimal at this position.
        amount = (BigDecimal) in.readSerializable();
        aggregatorId = in.readInt();
        fisClientId = in.readString();
    }

    /**
     * Android finds CREATOR by reflection to rebuild orders and arrays of orders from a Parcel.
     */
    public static final Creator<GiftCardPurchaseOrder> CREATOR = new Creator<GiftCardPurchaseOrder>() {
        @Override
        public GiftCardPurchaseOrder createFromParcel(Parcel in) {
            return new GiftCardPurchaseOrder(in);
        }

        @Override
        public GiftCardPurchaseOrder[] newArray(int size) {
            return new GiftCardPurchaseOrder[size];
        }
    };

    /**
     * Null-tolerant builder. A null merchant leaves the merchant fields null and aggregatorId 0,
     * and a null card leaves the payment fields at their defaults rather than throwing.
     */
    @Deprecated
    public GiftCardPurchaseOrder(String userGuid,
                                 String referenceNumber,
                                 Merchant merchant,
                                 LinkedCard paymentMethod,
                                 BigDecimal amount) {
        this.userGuid = userGuid;
        this.referenceNumber = referenceNumber;

        if (merchant != null) {
            this.merchantGuid = merchant.getGuid();
            this.merchantGroupGuid = merchant.getMerchantGroupGuid();
            this.merchantGroupName = merchant.getGroupName();
            this.aggregatorId = merchant.getAggregatorId();
        }

        if (paymentMethod != null) {
            // Card type 3 gives PAYMENT_METHOD_CREDIT (2) with the card's GUID. Card type 1 gives
            // PAYMENT_METHOD_SPENDING_ACCOUNT (1), and the proxy number is stored in
            // paymentMethodGuid.
            fisClientId = paymentMethod.getFisClientId();

            // Card type 1 is the spending account
            if (paymentMethod.getCardTypeId() != 1) {
                this.paymentMethodType = PAYMENT_METHOD_CREDIT;
                paymentMethodGuid = paymentMethod.getGuid();
            } else {
                this.paymentMethodType = PAYMENT_METHOD_SPENDING_ACCOUNT;
                // For the spending account the field called paymentMethodGuid holds the external
                // proxy number, so the value sent as "PCGUID" depends on the card type.
                this.paymentMethodGuid = paymentMethod.getExternalProxyNumber();
            }
        }

        this.amount = amount;
    }

    /**
     * Strict builder. The config and card must both be non-null or it throws
     * IllegalArgumentException. userGuid, referenceNumber and amount are stored as given.
     */
    public GiftCardPurchaseOrder(String userGuid,
                                 String referenceNumber,
                                 GiftCardConfig config,
                                 LinkedCard paymentMethod,
                                 BigDecimal amount) {
        this.userGuid = userGuid;
        this.referenceNumber = referenceNumber;

        // The check comes after userGuid and referenceNumber are assigned, but the throw discards
        // the half-built object anyway.
        if (config == null) throw new IllegalArgumentException("GiftCardPurchaseOrder needs a non-null GiftCardConfig");
        this.merchantGuid = config.getDefaultMerchantGuid();
        this.merchantGroupGuid = config.getMerchantGroupGuid();
        // The group name comes from the config's merchant name, not a separate group-name field.
        this.merchantGroupName = config.getMerchantName();
        this.aggregatorId = config.getAggregatorId();

        if (paymentMethod != null) {
            fisClientId = paymentMethod.getFisClientId();

            // Card type 1 is the spending account
            if (paymentMethod.getCardTypeId() != 1) {
                this.paymentMethodType = PAYMENT_METHOD_CREDIT;
                paymentMethodGuid = paymentMethod.getGuid();
            } else {
                this.paymentMethodType = PAYMENT_METHOD_SPENDING_ACCOUNT;
                this.paymentMethodGuid = paymentMethod.getExternalProxyNumber();
            }
        } else {
            // Unlike the deprecated constructor, a missing card is rejected, because the order
            // cannot name a payment method without one.
            throw new IllegalArgumentException("GiftCardPurchaseOrder needs a non-null LinkedCard");
        }

        this.amount = amount;
    }
}
