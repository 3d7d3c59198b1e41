/*
 * Describes one feature as Jackson reads it from JSON. Unknown keys are skipped. childFeatures
 * holds nested features in a FeatureList, so features can form a tree. The companion holds the
 * JSON key names used by the annotations, along with the TYPE_ values, which are Longs like
 * enumValue.
 */
package com.valtavio.consumer.features.shared.models

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Representative of a feature
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Feature(
    @JsonProperty(ALIAS_SET_ID) val setId: Int?,
    @JsonProperty(ALIAS_SET) val set: String?,
    @JsonProperty(ALIAS_ID) val id: Int,
    @JsonProperty(ALIAS_NAME) val name: String,
    @JsonProperty(ALIAS_ENUM_VALUE) val enumValue: Long?,
    @JsonProperty(ALIAS_FEATURES) val childFeatures: FeatureList?,
    @JsonProperty(ALIAS_TEXT) val text: String?,
    @JsonProperty(ALIAS_LINK_URL) val linkUrl: String?,
    @JsonProperty(ALIAS_LINK_TEXT) val linkText: String?,
    @JsonProperty(ALIAS_IMAGE_URL) val imageUrl: String?
) {
    /**
     * The key names are const so they can be used as annotation arguments. ALIAS_NAME maps the
     * JSON key "feature" onto the name property.
     */
    companion object {
        const val ALIAS_SET_ID = "set_id"
        const val ALIAS_SET = "set"
        const val ALIAS_ID = "id"
        const val ALIAS_NAME = "feature"
        const val ALIAS_ENUM_VALUE = "enum_value"
        const val ALIAS_FEATURES = "features"
        const val ALIAS_TEXT = "text"
        const val ALIAS_LINK_URL = "link_url"
        const val ALIAS_LINK_TEXT = "link_text"
        const val ALIAS_IMAGE_URL = "image_url"

        /**
         * Each TYPE_ value is a distinct single bit, so several can be combined in one Long. For
         * example, TYPE_CIP or TYPE_TRAVEL gives 0x84, and 0x84 and TYPE_TRAVEL is non-zero, which
         * shows TYPE_TRAVEL is set.
         */
        const val TYPE_REGISTRATION = 0x0000000002L
        const val TYPE_CIP = 0x0000000004L
        const val TYPE_ELIGIBILITY = 0x0000000008L
        /**
         * Written in decimal, but 16 is 0x10 and 64 is 0x40, so these are still single bits like
         * the rest.
         */
        const val TYPE_EMAILS_NOTIFICATIONS = 16L
        const val TYPE_GPR = 0x0000020000L
        const val TYPE_GIFT_CARDS = 64L
        const val TYPE_SWIPE = 0x0000000020L
        const val TYPE_TRAVEL = 0x0000000080L
        const val TYPE_GEOFENCING = 0x0000010000L
        const val TYPE_ONLINE = 0x0000000100L
        const val TYPE_LINKED_CARDS = 0x0000000200L
        const val TYPE_LINKED_BANK_ACCOUNT = 0x0000004000L
        const val TYPE_REBATE = 0x0000000800L
        const val TYPE_SAVINGS_AND_GOALS = 0x0000001000L
        const val TYPE_TRANSFER_MONEY = 0x0000002000L
        const val TYPE_SEARCH = 0x0000008000L
        const val TYPE_REPORTING = 0x0000040000L
        const val TYPE_WELLNESS = 0x0000080000L
        const val TYPE_DASHBOARD = 0x0000200000L
        const val TYPE_MANAGE_PROFILE = 0x0000100000L
        const val TYPE_SPENDING_ACCOUNT = 0x0000400000L
    }
}
