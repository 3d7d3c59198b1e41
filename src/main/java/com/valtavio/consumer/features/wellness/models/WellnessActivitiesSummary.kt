/*
 * Holds one named group of wellness activities read from JSON by Jackson: a primary flag, the
 * group's earned total and its nested WellnessActivityList, each keyed by a companion constant.
 */
package com.valtavio.consumer.features.wellness.models

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

import java.math.BigDecimal

/**
 * Extra JSON keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class WellnessActivitiesSummary(

    @JsonProperty(ALIAS_NAME)
        val name: String,

    @JsonProperty(ALIAS_PRIMARY)
        val primary: Boolean,

    @JsonProperty(ALIAS_TOTAL_EARNED)
        val totalEarned: BigDecimal,

    @JsonProperty(ALIAS_ACTIVITIES)
        val activities: WellnessActivityList

) {
    companion object {
        const val ALIAS_NAME = "name"
        /**
         * The JSON key is_primary fills the primary property.
         */
        const val ALIAS_PRIMARY = "is_primary"
        const val ALIAS_TOTAL_EARNED = "total_earned"
        const val ALIAS_ACTIVITIES = "activities"
    }
}
