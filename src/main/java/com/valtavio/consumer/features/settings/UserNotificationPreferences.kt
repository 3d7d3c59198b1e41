package com.valtavio.consumer.features.settings

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Representative of the user's-preferences on how they want to be contacted.
 */
data class UserNotificationPreferences(
    @JsonProperty("AID") @get:JsonProperty("AID") val aid: Int,
    @JsonProperty("AV") @get:JsonProperty("AV") val av: Boolean) {

    /**
     * Mapping description to API values
     */
    enum class NotificationType(val value: Int) {
        /**
         * Values are the API ids, not ordinals, and have gaps, so always send value rather than
         * ordinal.
         */
        WEBSITENOTIFICATIONBYEMAIL(7),
        WEBSITENOTIFICATIONBYMOBILE(8),
        PFNEWSBYEMAIL(9),
        PROFILEVISIBLETOCONNECTIONS(10),
        FINANCIALACTIVITYPRIVATE(11),
        WEBSITEEVENTNOTIFICATIONBYEMAIL(27),
        WEBSITEEVENTNOTIFICATIONBYMOBILE(28),
        RECEIVETEXTMESSAGES(39),
        OPTINWITHPARTNER(42)
    }
}
