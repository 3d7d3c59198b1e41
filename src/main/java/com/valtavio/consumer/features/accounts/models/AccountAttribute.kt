/*
 * Jackson model holding one attribute's numeric type id and string value, read from the short JSON
 * keys ATID and ATV while unknown keys are ignored; the companion repeats those key names and
 * lists some known type ids.
 */
package com.valtavio.consumer.features.accounts.models

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class AccountAttribute {

    @JsonProperty("ATID")
    var id: Int? = null

    @JsonProperty("ATV")
    var value: String? = null

    override fun toString(): String {
        val stringBuilder = StringBuilder()
        stringBuilder.append("{ id: " + id)
        stringBuilder.append(", value: " + value + " }")
        return stringBuilder.toString()
    }

    companion object {

        const val ALIAS_ID = "ATID"
        const val ALIAS_VALUE = "ATV"

        const val TYPE_EXTERNAL_ACCOUNT_NUMBER = 6
        const val TYPE_CARD_NUMBER_LAST_FOUR = 10
        const val TYPE_CARD_TYPE = 18

    }
}
