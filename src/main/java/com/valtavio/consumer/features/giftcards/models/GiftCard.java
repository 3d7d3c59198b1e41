package com.valtavio.consumer.features.giftcards.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.util.Objects;

/**
 * Model holding the details of a single gift card.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GiftCard implements Parcelable {
    /**
     * The alias for the balance field.
     */
    public static final String ALIAS_BALANCE = "B";

    /**
     * The alias for the balance date field.
     */
    public static final String ALIAS_BALANCE_DATE = "BD";

    /**
     * The alias for the balance inquiry supported field.
     */
    public static final String ALIAS_BALANCE_INQUIRY_SUPPORT = "BIS";

    /**
     * The field name identifying the extra-large gift card image URL.
     */
    public static final String ALIAS_GIFT_CARD_IMAGE_EXTRA_LARGE_URL = "GCIXL";

    /**
     * The field name identifying the large gift card image URL.
     */
    public static final String ALIAS_GIFT_CARD_IMAGE_LARGE_URL = "GCIL";

    /**
     * The alias for the gift card GUID field.
     */
    public static final String ALIAS_GUID = "GCGID";

    /**
     * The alias for the merchant group GUID field.
     */
    public static final String ALIAS_MERCHANT_GROUP_GUID = "MGGUID";

    /**
     * The field name identifying the gift card merchant logo file name.
     */
    public static final String ALIAS_MERCHANT_GROUP_LOGO_FILE_NAME = "MGL";

    /**
     * The alias for the gift card merchant name.
     */
    public static final String ALIAS_MERCHANT_GROUP_NAME = "GN";

    /**
     * The alias for the purchase amount field.
     */
    public static final String ALIAS_PURCHASE_AMOUNT = "PA";

    /**
     * The alias for the purchase date field.
     */
    public static final String ALIAS_PURCHASE_DATE = "CD";

    /**
     * The alias for the status field.
     */
    public static final String ALIAS_STATUS = "GCS";

    /**
     * The alias for the status ID field.
     */
    public static final String ALIAS_STATUS_ID = "GCSID";

    /**
     * The card is in an 'active' state.
     */
    public static final int STATUS_ACTIVE = 1;

    /**
     * The card is in an 'inactive' state.
     */
    public static final int STATUS_INACTIVE = 2;

    /**
     * The card is in a 'voided' state.
     */
    public static final int STATUS_VOID = 3;

    /**
     * The card is in a 'suspended' state.
     */
    public static final int STATUS_SUSPENDED = 4;

    /**
     * The card is in a 'redeemed' state.
     */
    public static final int STATUS_REDEEMED = 11;

    /**
     * Gift Card's GUID.
     */
    @JsonProperty(ALIAS_GUID)
    public String guid;

    /**
     * Balance amount for the gift card.
     */
    @JsonProperty(ALIAS_BALANCE)
    public BigDecimal balance;

    /**
     * The amount that the user paid for the card.
     */
    @JsonProperty(ALIAS_PURCHASE_AMOUNT)
    public BigDecimal purchaseAmount;

    /**
     * Date when the balance was last refreshed.
     */
    @JsonProperty(ALIAS_BALANCE_DATE)
    public String balanceDate;

    /**
     * Status of the gift card.
     */
    @JsonProperty(ALIAS_STATUS)
    public String status;

    /**
     * Gift card status ID.
     */
    @JsonProperty(ALIAS_STATUS_ID)
    public int statusId;

    /**
     * The date that the card was purchased.
     */
    @JsonProperty(ALIAS_PURCHASE_DATE)
    public String purchaseDate;

    /**
     * URL for the large gift card image.
     */
    @JsonProperty(ALIAS_GIFT_CARD_IMAGE_LARGE_URL)
    public String giftCardImageLargeUrl;

    /**
     * URL for the extra-large gift card image.
     */
    @JsonProperty(ALIAS_GIFT_CARD_IMAGE_EXTRA_LARGE_URL)
    public String giftCardImageExtraLargeUrl;

    /**
     * Name of the merchant group.
     */
    @JsonProperty(ALIAS_MERCHANT_GROUP_NAME)
    public String merchantGroupName;

    /**
     * The GUID of the merchant group that this gift card applies to.
     */
    @JsonProperty(ALIAS_MERCHANT_GROUP_GUID)
    public String merchantGroupGuid;

    /**
     * Whether or not the merchant group supports balance inquiries.
     */
    @JsonProperty(ALIAS_BALANCE_INQUIRY_SUPPORT)
    public boolean balanceInquirySupport;

    /**
     * The name of the merchant group logo file.
     */
    @JsonProperty(ALIAS_MERCHANT_GROUP_LOGO_FILE_NAME)
    public String merchantGroupLogoFileName;

    /**
     * Information about the payment system that was used to purchase the gift card.
     */
    public PaymentInfo paymentInfo;

    /**
     * The creator for parcelable instances.
     */
    public static final Parcelable.Creator<GiftCard> CREATOR = new Parcelable.Creator<GiftCard>() {
        // Android calls this when unparcelling. It delegates to the Parcel constructor, so the
        // field order there is the only decoding contract for a gift card.
        @Override
        public GiftCard createFromParcel(Parcel parcelIn) {
            return new GiftCard(parcelIn);
        }

        @Override
        public GiftCard[] newArray(int size) {
            // Returns an array of nulls of the requested length for the framework to fill.
            return new GiftCard[size];
        }
    };

    /**
     * Constructs an empty gift card, as used by Jackson.
     */
    public GiftCard() {
    }

    /**
     * Constructs a gift card from the given parameters.
     *
     * @param guid The guid of the gift card.
     */
    public GiftCard(String guid) {
        // Only the GUID is set. Every other reference field stays null, statusId stays 0 and
        // balanceInquirySupport stays false, which is still enough for equals and hashCode because
        // both use only the GUID.
        this.guid = guid;
    }

    /**
     * Create a gift card object from an Android parcel.
     *
     * @param in The parcel containing the gift card information.
     */
    public GiftCard(Parcel in) {
        // Each read must mirror writeToParcel step for step, with the same types in the same
        // order. Moving, adding or removing a field on one side only shifts every later read onto
        // the wrong bytes, which gives garbled strings or a ClassCastException at a BigDecimal
        // cast.
        guid = in.readString();
        // The amounts travel as Serializable, so a null amount comes back null and the scale is
        // kept. For example, 25.00 returns as 25.00 rather than 25.
        balance = (BigDecimal) in.readSerializable();
        purchaseAmount = (BigDecimal) in.readSerializable();
        balanceDate = in.readString();
        status = in.readString();
        statusId = in.readInt();
        purchaseDate = in.readString();
        giftCardImageLargeUrl = in.readString();
        giftCardImageExtraLargeUrl = in.readString();
        merchantGroupName = in.readString();
        merchantGroupGuid = in.readString();
        // Any non-zero byte reads as true. writeToParcel only ever writes 1 or 0.
        balanceInquirySupport = in.readByte() != 0;
        merchantGroupLogoFileName = in.readString();
        // The nested class's loader lets the framework resolve the class name that writeParcelable
        // stored. A null paymentInfo reads back as null.
        paymentInfo = in.readParcelable(PaymentInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order below is the wire format that GiftCard(Parcel) reads back. Keep both
        // lists aligned when editing either one.
        dest.writeString(guid);
        dest.writeSerializable(balance);
        dest.writeSerializable(purchaseAmount);
        dest.writeString(balanceDate);
        dest.writeString(status);
        // statusId is a primitive, so a card whose JSON lacked a status ID parcels as 0, which
        // matches none of the STATUS_ constants.
        dest.writeInt(statusId);
        dest.writeString(purchaseDate);
        dest.writeString(giftCardImageLargeUrl);
        dest.writeString(giftCardImageExtraLargeUrl);
        dest.writeString(merchantGroupName);
        dest.writeString(merchantGroupGuid);
        dest.writeByte((byte) (balanceInquirySupport ? 1 : 0));
        dest.writeString(merchantGroupLogoFileName);
        // The same flags are passed to the nested PaymentInfo so it is written under the same
        // parcelling context.
        dest.writeParcelable(paymentInfo, flags);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        GiftCard giftCard = (GiftCard) o;
        // Identity is the GUID alone. Two cards with the same GUID are equal even if balance,
        // status or payment info differ, and two cards whose GUIDs are both null are also equal.
        return Objects.equals(guid, giftCard.guid);
    }

    /**
     * Get the balance for this gift card.
     *
     * @return The balance of the gift card, if applicable.
     */
    public BigDecimal getBalance() {
        // This is null when the JSON omitted the balance or the card was built from a GUID alone.
        return balance;
    }

    /**
     * Get the date that the balance information is current for.
     *
     * @return The date that the balance information is current for.
     */
    public String getBalanceDate() {
        return balanceDate;
    }

    /**
     * Get the URL for the extra-large gift card image.
     *
     * @return The URL for the extra-large gift card image.
     */
    public String getGiftCardImageExtraLargeUrl() {
        return giftCardImageExtraLargeUrl;
    }

    /**
     * Get the URL for the gift card image.
     *
     * @return The URL for the gift card image.
     */
    public String getGiftCardImageLargeUrl() {
        return giftCardImageLargeUrl;
    }

    /**
     * Gets the GUID for the gift card.
     *
     * @return The gift card's GUID.
     */
    public String getGuid() {
        return guid;
    }

    /**
     * Gets the GUID for the merchant group.
     *
     * @return The GUID for the merchant group.
     */
    public String getMerchantGroupGuid() {
        return merchantGroupGuid;
    }

    /**
     * Gets the merchant group logo file name.
     *
     * @return The merchant group logo file name.
     */
    public String getMerchantGroupLogoFileName() {
        return merchantGroupLogoFileName;
    }

    /**
     * Get the name of the merchant group.
     *
     * @return The merchant group.
     */
    public String getMerchantGroupName() {
        return merchantGroupName;
    }

    /**
     * Gets the payment information for the gift card.
     *
     * @return The payment information for the gift card.
     */
    public PaymentInfo getPaymentInfo() {
        return paymentInfo;
    }

    /**
     * Get the amount the user paid for the gift card.
     *
     * @return The amount the user paid.
     */
    public BigDecimal getPurchaseAmount() {
        return purchaseAmount;
    }

    /**
     * Get the date that this gift card was purchased.
     *
     * @return The date that this gift card was purchased.
     */
    public String getPurchaseDate() {
        return purchaseDate;
    }

    /**
     * Get the status for this gift card (e.g. "redeemed").
     *
     * @return The status for this gift card.
     */
    public String getStatus() {
        return status;
    }

    /**
     * Get the status ID for this gift card.
     *
     * @return The status ID for this gift card.
     */
    public int getStatusId() {
        return statusId;
    }

    /**
     * Check whether or not this card supports balance inquiries.
     *
     * @return {@code true} if this card supports balance inquiries. {@code false} otherwise.
     */
    public boolean hasBalanceInquirySupport() {
        // This is false when the JSON omitted the key, because the primitive keeps its default.
        return balanceInquirySupport;
    }

    @Override
    public int hashCode() {
        // Only the GUID is hashed, to stay consistent with equals. A null GUID yields 31, because
        // Objects.hash wraps its single argument in a one-element array.
        return Objects.hash(guid);
    }

    /**
     * Set the GUID for the gift card.
     *
     * @param guid The gift card's GUID.
     */
    public void setGuid(String guid) {
        // Changing the GUID changes both equals and hashCode. Do not re-key a card while it is
        // held in a hash-based set or used as a map key.
        this.guid = guid;
    }

    /**
     * Set the GUID for the merchant group.
     *
     * @param merchantGroupGuid The GUID for the merchant group.
     */
    public void setMerchantGroupGuid(String merchantGroupGuid) {
        this.merchantGroupGuid = merchantGroupGuid;
    }

    /**
     * Set the name of the gift card's merchant group.
     *
     * @param merchantGroupName The name of the merchant group.
     */
    public void setMerchantGroupName(String merchantGroupName) {
        this.merchantGroupName = merchantGroupName;
    }

    /**
     * Set the merchant group's payment info.
     *
     * @param paymentInfo The merchant group's payment info.
     */
    public void setPaymentInfo(PaymentInfo paymentInfo) {
        // paymentInfo has no alias, so Jackson binds it only under its Java name, "paymentInfo".
        this.paymentInfo = paymentInfo;
    }

    /**
     * Set the purchase amount paid by the user.
     *
     * @param purchaseAmount The purchase amount paid by the user.
     */
    public void setPurchaseAmount(BigDecimal purchaseAmount) {
        this.purchaseAmount = purchaseAmount;
    }

    @Override
    public String toString() {
        // Every field, including image URLs and payment identifiers, goes into this string. Null
        // fields print as "null", and paymentInfo prints through its own toString.
        StringBuilder builder = new StringBuilder();
        builder.append("{ ");
        builder.append("guid: ").append(guid).append(", ");
        builder.append("balance: ").append(balance).append(", ");
        builder.append("purchaseAmount: ").append(purchaseAmount).append(", ");
        builder.append("balanceDate: ").append(balanceDate).append(", ");
        builder.append("status: ").append(status).append(", ");
        builder.append("statusId: ").append(statusId).append(", ");
        builder.append("purchaseDate: ").append(purchaseDate).append(", ");
        builder.append("giftCardImageLargeUrl: ").append(giftCardImageLargeUrl).append(", ");
        builder.append("giftCardImageExtraLargeUrl: ").append(giftCardImageExtraLargeUrl).append(", ");
        builder.append("merchantGroupName: ").append(merchantGroupName).append(", ");
        builder.append("merchantGroupGuid: ").append(merchantGroupGuid).append(", ");
        builder.append("balanceInquirySupport: ").append(balanceInquirySupport).append(", ");
        builder.append("merchantGroupLogoFileName: ").append(merchantGroupLogoFileName).append(", ");
        builder.append("paymentInfo: ").append(paymentInfo).append(" }");
        return builder.toString();
    }

    /**
     * Update the gift card's balance information.
     */
    public void updateBalance(BalanceUpdate balanceUpdate) {
        // Both values are copied unconditionally, and the update's balanceChanged flag is not
        // consulted. An update that reports no change still replaces the date, and a null balance
        // in the update clears the stored one. A null update throws NullPointerException here.
        balance = balanceUpdate.getBalance();
        balanceDate = balanceUpdate.getBalanceDate();
    }

    /**
     * Model for the payment information for the gift card. Contains information about the payment system that was used
     * to purchase the gift card.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PaymentInfo implements Parcelable {
        /**
         * The alias for the activation spot URL field.
         */
        public static final String ALIAS_ACTIVATION_SPOT_URL = "ASURL";

        /**
         * The alias for the Blackhawk Tenant ID field.
         */
        public static final String ALIAS_BLACKHAWK_TENANT_ID = "BTI";

        /**
         * The alias for the vendor gift card ID field.
         */
        public static final String ALIAS_VENDOR_GIFT_CARD_ID = "VGCID";

        /**
         * The creator for parcelable instances.
         */
        public static final Parcelable.Creator<PaymentInfo> CREATOR = new Parcelable.Creator<PaymentInfo>() {
            @Override
            public PaymentInfo createFromParcel(Parcel parcelIn) {
                // This delegates to the Parcel constructor, whose read order must match
                // writeToParcel below.
                return new PaymentInfo(parcelIn);
            }

            @Override
            public PaymentInfo[] newArray(int size) {
                return new PaymentInfo[size];
            }
        };

        /**
         * The activation spot URL.
         */
        @JsonProperty(ALIAS_ACTIVATION_SPOT_URL)
        public String activationSpotUrl;

        /**
         * The Blackhawk Tenant ID.
         */
        @JsonProperty(ALIAS_BLACKHAWK_TENANT_ID)
        public String blackhawkTenantId;

        /**
         * The vendor gift card ID.
         */
        @JsonProperty(ALIAS_VENDOR_GIFT_CARD_ID)
        public String vendorGiftCardId;

        /**
         * Constructs an empty payment information object, as used by Jackson.
         */
        public PaymentInfo() {
        }

        /**
         * Create a payment information object from an Android parcel.
         *
         * @param in The parcel containing the payment information.
         */
        public PaymentInfo(Parcel in) {
            // Reads follow the write order, which puts vendorGiftCardId before blackhawkTenantId,
            // unlike the field declarations. Keep this sequence, not the declaration order.
            activationSpotUrl = in.readString();
            vendorGiftCardId = in.readString();
            blackhawkTenantId = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This is the same three-string sequence that PaymentInfo(Parcel) reads. Any change
            // must be made on both sides.
            dest.writeString(activationSpotUrl);
            dest.writeString(vendorGiftCardId);
            dest.writeString(blackhawkTenantId);
        }

        /**
         * Get the activation spot URL.
         *
         * @return The activation spot URL.
         */
        public String getActivationSpotUrl() {
            return activationSpotUrl;
        }

        /**
         * Get the Blackhawk Tenant ID.
         *
         * @return The Blackhawk Tenant ID.
         */
        public String getBlackhawkTenantId() {
            return blackhawkTenantId;
        }

        /**
         * Get the vendor gift card ID.
         *
         * @return The vendor gift card ID.
         */
        public String getVendorGiftCardId() {
            return vendorGiftCardId;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("{ ");
            builder.append("activationSpotUrl: ").append(activationSpotUrl).append(", ");
            builder.append("vendorGiftCardId: ").append(vendorGiftCardId).append(", ");
            builder.append("blackhawkTenantId: ").append(blackhawkTenantId).append(" }");
            return builder.toString();
        }
    }

    /**
     * Data class for holding a balance update event.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class BalanceUpdate implements Parcelable {
        /**
         * The alias for the balance field.
         */
        public static final String ALIAS_BALANCE = "B";

        /**
         * The alias for the balance date field.
         */
        public static final String ALIAS_BALANCE_DATE = "BDT";

        /**
         * The alias for the balance changed field.
         */
        public static final String ALIAS_BALANCE_CHANGED = "BC";

        /**
         * The creator for parcelable balance update events.
         */
        public static final Parcelable.Creator<BalanceUpdate> CREATOR = new Parcelable.Creator<BalanceUpdate>() {
            @Override
            public BalanceUpdate createFromParcel(Parcel parcelIn) {
                return new BalanceUpdate(parcelIn);
            }

            @Override
            public BalanceUpdate[] newArray(int size) {
                return new BalanceUpdate[size];
            }
        };

        /**
         * The new balance.
         */
        @JsonProperty(ALIAS_BALANCE)
        public BigDecimal balance;

        /**
         * The date the balance was updated.
         */
        @JsonProperty(ALIAS_BALANCE_DATE)
        public String balanceDate;

        /**
         * Whether or not the balance changed.
         */
        @JsonProperty(ALIAS_BALANCE_CHANGED)
        public boolean balanceChanged;

        /**
         * Constructs an empty balance update object, as used by Jackson.
         */
        public BalanceUpdate() {
        }

        /**
         * Create a balance update object from an Android parcel.
         *
         * @param in The parcel containing the balance update.
         */
        public BalanceUpdate(Parcel in) {
            // This mirrors writeToParcel: amount, then date, then the changed flag. A null balance
            // survives as null.
            balance = (BigDecimal) in.readSerializable();
            balanceDate = in.readString();
            balanceChanged = in.readByte() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeSerializable(balance);
            dest.writeString(balanceDate);
            // The flag is written as 0x01 or 0x00 and read back as true for any non-zero byte, the
            // same encoding GiftCard uses for its flag.
            dest.writeByte((byte) (balanceChanged ? 0x01 : 0x00));
        }

        /**
         * Get the new balance.
         *
         * @return The new balance.
         */
        public BigDecimal getBalance() {
            return balance;
        }

        /**
         * Get whether or not the balance changed due to this update.
         *
         * @return Whether or not the balance changed due to this update.
         */
        public boolean getBalanceChanged() {
            return balanceChanged;
        }

        /**
         * Get the date the balance was updated.
         *
         * @return The date the balance was updated.
         */
        public String getBalanceDate() {
            return balanceDate;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("{ ");
            builder.append("balance: ").append(balance).append(", ");
            builder.append("balanceDate: ").append(balanceDate).append(", ");
            builder.append("balanceChanged: ").append(balanceChanged).append(" }");
            return builder.toString();
        }
    }
}
