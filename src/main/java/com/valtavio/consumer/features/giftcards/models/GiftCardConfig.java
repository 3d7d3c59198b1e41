package com.valtavio.consumer.features.giftcards.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;

/**
 * Model holding the configuration for a gift card belonging to a merchant.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GiftCardConfig implements Parcelable {
    /**
     * The alias for the aggregator ID field.
     */
    public static final String ALIAS_AGGREGATOR_ID = "AGID";

    /**
     * The alias for the consumer rebate percentage field.
     */
    public static final String ALIAS_CONSUMER_REBATE_PERCENTAGE = "CRP";

    /**
     * The alias for the default merchant GUID field.
     */
    public static final String ALIAS_DEFAULT_MERCHANT_GUID = "DMG";

    /**
     * The alias for the extra-large gift card image URL field.
     */
    public static final String ALIAS_GIFT_CARD_IMAGE_EXTRA_LARGE_URL = "PIXL";

    /**
     * The alias for the large gift card image URL field.
     */
    public static final String ALIAS_GIFT_CARD_IMAGE_LARGE_URL = "PIL";

    /**
     * The alias for the hide rebate field.
     */
    public static final String ALIAS_HIDE_REBATE = "HR";

    /**
     * The alias for the max amount field.
     */
    public static final String ALIAS_MAX_AMOUNT = "MAX";

    /**
     * The alias for the merchant name field.
     */
    public static final String ALIAS_MERCHANT_NAME = "MNAME";

    /**
     * The alias for the min amount field.
     */
    public static final String ALIAS_MIN_AMOUNT = "MIN";

    /**
     * The alias for the product description field.
     */
    public static final String ALIAS_PRODUCT_DESCRIPTION = "PD";

    /**
     * The alias for the terms and conditions field.
     */
    public static final String ALIAS_TERMS_AND_CONDITIONS = "TC";

    /**
     * The creator for parcelable instances.
     */
    public static final Parcelable.Creator<GiftCardConfig> CREATOR = new Parcelable.Creator<GiftCardConfig>() {
        @Override
        public GiftCardConfig createFromParcel(Parcel parcelIn) {
            // This delegates to the Parcel constructor, whose read sequence is the decoding
            // contract for this class.
            return new GiftCardConfig(parcelIn);
        }

        @Override
        public GiftCardConfig[] newArray(int size) {
            return new GiftCardConfig[size];
        }
    };

    /**
     * The name of the merchant.
     */
    @JsonProperty(ALIAS_MERCHANT_NAME)
    public String merchantName;

    /**
     * The minimum amount that can be requested.
     */
    @JsonProperty(ALIAS_MIN_AMOUNT)
    public BigDecimal minAmount;

    /**
     * The maximum amount that can be requested.
     */
    @JsonProperty(ALIAS_MAX_AMOUNT)
    public BigDecimal maxAmount;

    /**
     * The consumer rebate percentage.
     */
    @JsonProperty(ALIAS_CONSUMER_REBATE_PERCENTAGE)
    public BigDecimal consumerRebatePercentage;

    /**
     * Whether or not the rebate should be hidden from the user.
     */
    @JsonProperty(ALIAS_HIDE_REBATE)
    public boolean hideRebate;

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
     * The description of the product being purchased.
     */
    @JsonProperty(ALIAS_PRODUCT_DESCRIPTION)
    public String productDescription;

    /**
     * The terms and conditions for the gift card.
     */
    @JsonProperty(ALIAS_TERMS_AND_CONDITIONS)
    public String termsAndConditions;

    /**
     * The aggregator ID belonging to the merchant.
     */
    @JsonProperty(ALIAS_AGGREGATOR_ID)
    public int aggregatorId;

    /**
     * The default merchant GUID belonging to the merchant.
     */
    @JsonProperty(ALIAS_DEFAULT_MERCHANT_GUID)
    public String defaultMerchantGuid;

    /**
     * The GUID for the merchant's group.
     */
    public String merchantGroupGuid;

    /**
     * Constructs an empty GiftCardConfig object, as used by Jackson.
     */
    public GiftCardConfig() {
    }

    /**
     * Create a gift card config object from an Android parcel.
     *
     * @param in The parcel containing the gift card config information.
     */
    public GiftCardConfig(Parcel in) {
        // Reads must follow writeToParcel exactly: one string, three Serializable amounts, the
        // flag byte, four strings, the int, then two strings. A mismatch at any step misaligns
        // every field after it.
        merchantName = in.readString();
        // Amounts come back as the BigDecimal values written, including null, with their scale
        // intact. For example, a minimum of 5.00 stays 5.00.
        minAmount = (BigDecimal) in.readSerializable();
        maxAmount = (BigDecimal) in.readSerializable();
        consumerRebatePercentage = (BigDecimal) in.readSerializable();
        hideRebate = in.readByte() != 0; // Read byte as true if not zero.
        giftCardImageLargeUrl = in.readString();
        giftCardImageExtraLargeUrl = in.readString();
        productDescription = in.readString();
        termsAndConditions = in.readString();
        // This is read as a plain int, so a config whose JSON lacked the aggregator ID carries 0.
        aggregatorId = in.readInt();
        defaultMerchantGuid = in.readString();
        // merchantGroupGuid has no alias, so Jackson binds it only under its Java name. It is
        // still parcelled last so that a value set through setMerchantGroupGuid survives
        // unparcelling.
        merchantGroupGuid = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the format GiftCardConfig(Parcel) reads. A new field must go in at the
        // same position on both sides.
        dest.writeString(merchantName);
        dest.writeSerializable(minAmount);
        dest.writeSerializable(maxAmount);
        // The rebate percentage is parcelled like the amounts, so it may travel as null when the
        // JSON omitted it.
        dest.writeSerializable(consumerRebatePercentage);
        dest.writeByte((byte) (hideRebate ? 1 : 0)); // Write boolean as 1 if true, 0 otherwise.
        dest.writeString(giftCardImageLargeUrl);
        dest.writeString(giftCardImageExtraLargeUrl);
        dest.writeString(productDescription);
        dest.writeString(termsAndConditions);
        dest.writeInt(aggregatorId);
        dest.writeString(defaultMerchantGuid);
        dest.writeString(merchantGroupGuid);
    }

    /**
     * Get the aggregator ID for the merchant.
     *
     * @return The aggregator ID for the merchant.
     */
    public int getAggregatorId() {
        // This is 0 when the JSON omitted the aggregator ID.
        return aggregatorId;
    }

    /**
     * Get the consumer rebate percentage configured for the merchant.
     *
     * @return The consumer rebate percentage configured for the merchant.
     */
    public BigDecimal getConsumerRebatePercentage() {
        // This may be null when the JSON omitted it. Check for null before doing any arithmetic
        // with it.
        return consumerRebatePercentage;
    }

    /**
     * Get the default merchant GUID belonging to the merchant.
     *
     * @return The default merchant GUID belonging to the merchant.
     */
    public String getDefaultMerchantGuid() {
        return defaultMerchantGuid;
    }

    /**
     * Get the URL for the gift card extra large image.
     *
     * @return The URL for the gift card image.
     */
    public String getGiftCardImageExtraLargeUrl() {
        return giftCardImageExtraLargeUrl;
    }

    /**
     * Get the URL for the gift card large image.
     *
     * @return The URL for the gift card image.
     */
    public String getGiftCardImageLargeUrl() {
        return giftCardImageLargeUrl;
    }

    /**
     * Get the maximum amount allowed for the merchant's gift card.
     *
     * @return The maximum amount allowed for the merchant's gift card.
     */
    public BigDecimal getMaxAmount() {
        // The bounds are stored exactly as received. Nothing in this class compares the minimum
        // with the maximum.
        return maxAmount;
    }

    /**
     * Get the GUID for the merchant group.
     *
     * @return The GUID for the merchant group.
     */
    public String getMerchantGroupGuid() {
        return merchantGroupGuid;
    }

    /**
     * Get the name of the merchant.
     *
     * @return The name of the merchant.
     */
    public String getMerchantName() {
        return merchantName;
    }

    /**
     * Get the minimum amount allowed for the merchant's gift card.
     *
     * @return The minimum amount allowed for the merchant's gift card.
     */
    public BigDecimal getMinAmount() {
        return minAmount;
    }

    /**
     * Get the product description.
     *
     * @return The product description.
     */
    public String getProductDescription() {
        return productDescription;
    }

    /**
     * Get the terms and conditions.
     *
     * @return The terms and conditions.
     */
    public String getTermsAndConditions() {
        return termsAndConditions;
    }

    /**
     * Check if the rebate is supposed to be hidden from the user.
     *
     * @return {@code true} if the rebate is supposed to be hidden from the user, {@code false} otherwise.
     */
    public boolean hideRebate() {
        // This is false when the JSON omitted the key, because the primitive keeps its default.
        return hideRebate;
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
     * Set the name of the merchant.
     *
     * @param merchantName The name of the merchant.
     */
    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    @Override
    public String toString() {
        // Product description and terms are appended in full, so this string can be long.
        StringBuilder builder = new StringBuilder();
        builder.append("{ ");
        builder.append("merchantName: ").append(merchantName).append(", ");
        builder.append("minAmount: ").append(minAmount).append(", ");
        builder.append("maxAmount: ").append(maxAmount).append(", ");
        builder.append("consumerRebatePercentage: ").append(consumerRebatePercentage).append(", ");
        builder.append("hideRebate: ").append(hideRebate).append(", ");
        builder.append("giftCardImageLargeUrl: ").append(giftCardImageLargeUrl).append(", ");
        builder.append("giftCardImageExtraLargeUrl: ").append(giftCardImageExtraLargeUrl).append(", ");
        builder.append("productDescription: ").append(productDescription).append(", ");
        builder.append("termsAndConditions: ").append(termsAndConditions).append(", ");
        builder.append("aggregatorId: ").append(aggregatorId).append(", ");
        builder.append("defaultMerchantGuid: ").append(defaultMerchantGuid).append(", ");
        builder.append("merchantGroupGuid: ").append(merchantGroupGuid).append(" }");
        return builder.toString();
    }
}
