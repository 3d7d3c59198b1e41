/*
 * Holds one wellness account as read from JSON by Jackson: an account id, card and
 * spending-account numbers, and BigDecimal amounts for the balance, total earned, total spent and
 * amount still to be earned. Each JSON key comes from a companion-object constant, so a key is
 * renamed by changing only that constant.
 */
package com.valtavio.consumer.features.wellness.models

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

import java.math.BigDecimal

/**
 * Unknown JSON keys are skipped instead of making deserialization fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class WellnessAccount(

    @JsonProperty(ALIAS_GUID)
        val guid: String,
    
    @JsonProperty(ALIAS_BALANCE)
        val balance: BigDecimal,

    @JsonProperty(ALIAS_EXPIRATION_DATE)
        val expirationDate: String? = "",
    
    @JsonProperty(ALIAS_TOTAL_EARNED)
        val totalEarned: BigDecimal,

    @JsonProperty(ALIAS_TOTAL_SPENT)
        val totalSpent: BigDecimal,

    @JsonProperty(ALIAS_POTENTIAL_EARNINGS)
        val potentialEarnings: BigDecimal,

    @JsonProperty(ALIAS_CARD_NUMBER)
        val cardNumber: String,

    @JsonProperty(ALIAS_SPENDING_ACCT_ID)
        val spendingAccountNumber: String

) {
    companion object {
        const val ALIAS_GUID = "account_id"
        const val ALIAS_BALANCE = "balance"
        const val ALIAS_EXPIRATION_DATE = "expiration_date"
        const val ALIAS_TOTAL_EARNED = "total_earned"
        const val ALIAS_TOTAL_SPENT = "total_spent"
        /**
         * The JSON key to_be_earned fills potentialEarnings, so neither the key nor this
         * constant's name matches the property name.
         */
        const val ALIAS_POTENTIAL_EARNINGS = "to_be_earned"
        const val ALIAS_CARD_NUMBER = "card_number"
        const val ALIAS_SPENDING_ACCT_ID = "spending_account_id"
    }
}
