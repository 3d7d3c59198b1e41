/*
 * Describes a feature set read from JSON through Gson field names, nested as set, then Feature
 * entries, then FeatureSub items that can hold further FeatureSub lists to any depth. Nested enums
 * map integer values to configuration kinds, contact kinds to icon file names, and switch kinds to
 * integer ids.
 */
package com.valtavio.consumer.data.models

import com.google.gson.annotations.SerializedName

data class Features(
    @SerializedName("set_id") val setId: Int,
    @SerializedName("set") val set: String,
    @SerializedName("id") val id: Int,
    @SerializedName("feature") val feature: String,
    @SerializedName("enum_value") val enumValue: Long,
    @SerializedName("features") val features: List<Feature>
) {
    data class Feature(
        @SerializedName("id") val id: Int,
        @SerializedName("feature") val feature: String,
        @SerializedName("text") val text: String,
        @SerializedName("features") val features: List<FeatureSub>
    ) {
        /**
         * Unlike Feature, the nested features list here is nullable, so code that walks the tree
         * has to stop at null as well as at an empty list.
         */
        data class FeatureSub(
            @SerializedName("id") val id: Int,
            @SerializedName("feature") val feature: String,
            @SerializedName("link_url") val linkUrl: String? = null,
            @SerializedName("link_text") val linkText: String? = null,
            @SerializedName("image_url") val imageUrl: String? = null,
            @SerializedName("text") val text: String?,
            @SerializedName("title") val title: String? = null,
            @SerializedName("subtitle") val subTitle: String? = null,
            @SerializedName("vc_id") val vcIdentifier: Int? = null,
            @SerializedName("switch_id") val switchId: Int? = null,
            @SerializedName("features") val features: List<FeatureSub>? = null
        )
    }

    enum class ConfigurationType(val value: Int) {
        CONFIGURATION(86),
        CONFIG_PROFILE(87),
        PROFILE_SETTINGS(88),
        PROFILE_RESERVATIONS(89),
        PROFILE_LINKEDACCOUNTS(90),
        PROFILE_INVITE(91),
        PROFILE_HELPFAQ(92),
        PROFILE_TERMS(93),
        PROFILE_CONTACTUS(94),
        PROFILE_DELETEACCOUNT(155),
        CONFIG_NOTIFICATIONS(99),
        CONFIG_CONTACT(103),
        CONFIG_TERMS(107),
        CONFIG_DELETE(150);

        companion object {
            /**
             * Throws NoSuchElementException when no constant has the value; for example, from(155)
             * returns PROFILE_DELETEACCOUNT, while from(95) throws.
             */
            @JvmStatic
            fun from(findValue: Int): ConfigurationType = ConfigurationType.values().first { it.value == findValue }
        }
    }

    /**
     * Each value is an icon file name rather than a display label.
     */
    enum class ContactType(val value: String) {
        PHONE("PhoneIcon.png"),
        EMAIL("EmailIcon.png"),
        LOCATION("AddressIcon.png")
    }

    enum class SwitchId(val id: Int) {
        GEOFENCE(1),
        EMAIL(2),
        APP(3)
    }
}
