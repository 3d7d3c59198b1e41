/*
 * Holds one wellness activity parsed from JSON by Jackson: its name, a BigDecimal amount and
 * whether it is completed. WellnessActivityList holds these entries.
 */
package com.valtavio.consumer.features.wellness.models

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

import java.math.BigDecimal

/**
 * Extra JSON keys are ignored, so they do not fail the parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class WellnessActivity(

    @JsonProperty(ALIAS_NAME)
        val name: String,

    @JsonProperty(ALIAS_AMOUNT)
        val amount: BigDecimal,

    @JsonProperty(ALIAS_COMPLETED)
        val completed: Boolean

) {
    companion object {
        const val ALIAS_NAME = "name"
        const val ALIAS_AMOUNT = "amount"
        const val ALIAS_COMPLETED = "completed"
    }
}
