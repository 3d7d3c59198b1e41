/*
 * Holds one reservation as an immutable data class filled from JSON by Jackson through its
 * annotated constructor. Each constructor parameter is bound to a JSON key taken from the
 * companion's alias constants, so the key names are kept in one place. Money amounts are
 * BigDecimal, and dates are kept as raw strings without parsing. The integer status codes in the
 * companion give names to values that statusId may carry.
 */
package com.valtavio.consumer.features.reservations.models

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.math.BigDecimal

/**
 * Keys in the payload with no matching parameter are skipped instead of failing deserialization;
 * cancelDate is the only property declared nullable.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Reservation constructor(
        @JsonProperty(ALIAS_GUID)              val guid      : String,
        @JsonProperty(ALIAS_EXTERNAL_ID)       val externalId: String,
        @JsonProperty(ALIAS_DATE)              val date      : String,
        @JsonProperty(ALIAS_MERCHANT_GUID)     val merchantGuid: String,
        @JsonProperty(ALIAS_MERCHANT_GROUP_GUID) val merchantGroupGuid  : String,
        @JsonProperty(ALIAS_MERCHANT_NAME)     val merchantName: String,
        @JsonProperty(ALIAS_CITY)              val city        : String,
        @JsonProperty(ALIAS_STATE)             val state     : String,
        @JsonProperty(ALIAS_NUMBER_OF_NIGHTS)  val numberOfNights: Int,
        @JsonProperty(ALIAS_CANCEL_DATE)       val cancelDate:String?,
        @JsonProperty(ALIAS_CHECKIN_DATE)      val checkinDate: String,
        @JsonProperty(ALIAS_CHECKOUT_DATE)     val checkoutDate: String,
        @JsonProperty(ALIAS_TOTAL)             val total     : BigDecimal,
        @JsonProperty(ALIAS_USER_EMAIL)        val userEmail : String,
        @JsonProperty(ALIAS_USER_PHONE)        val userPhone : String,
        @JsonProperty(ALIAS_STATUS_ID)         val statusId  : Int,
        @JsonProperty(ALIAS_REBATE_AMOUNT)     val rebateAmount: BigDecimal,
        @JsonProperty(ALIAS_EXTERNAL_URL)      val externalUrl: String,
        @JsonProperty(ALIAS_CUSTOMER_SERVICE_PHONE) val customerServicePhone: String
) {

    /**
     * These constants are the wire names used by the annotations above, so changing a value
     * renames the JSON key the field is read from.
     */
    companion object {
        const val ALIAS_STATUS_ID             = "reservation_status_id"
        const val ALIAS_GUID                  = "reservation_guid"
        const val ALIAS_USER_PHONE            = "user_phone"
        const val ALIAS_USER_EMAIL            = "user_email"
        const val ALIAS_TOTAL                 = "total"
        const val ALIAS_DATE                  = "reservation_date"
        const val ALIAS_MERCHANT_NAME         = "merchant_name"
        const val ALIAS_MERCHANT_GUID         = "merchant_guid"
        const val ALIAS_MERCHANT_GROUP_GUID   = "merchant_group_guid"
        const val ALIAS_CITY                  = "city"
        const val ALIAS_STATE                 = "state"
        const val ALIAS_EXTERNAL_ID           = "external_id"
        const val ALIAS_NUMBER_OF_NIGHTS      = "number_of_nights"
        const val ALIAS_CANCEL_DATE           = "cancel_date"
        const val ALIAS_CHECKIN_DATE          = "checkin_date"
        const val ALIAS_CHECKOUT_DATE         = "checkout_date"
        const val ALIAS_REBATE_AMOUNT         = "rebate_amount"
        const val ALIAS_EXTERNAL_URL          = "external_url"
        const val ALIAS_CUSTOMER_SERVICE_PHONE = "customer_service_phone"
        /**
         * Named codes for statusId; the class itself never checks that a deserialized statusId is
         * one of these five values.
         */
        const val STATUS_RESERVED             = 1
        const val STATUS_CANCELLED            = 2
        const val STATUS_ACTIVE               = 3
        const val STATUS_AWAITING_REBATE      = 4
        const val STATUS_REBATE_PAID          = 5
    }
};
