/*
 * Jackson model for one target of a transfer rule: a destination entity type id and a maximum
 * amount. The amount is nullable, and unknown JSON fields are ignored.
 */
package com.valtavio.consumer.features.transfer.models

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.math.BigDecimal

@JsonIgnoreProperties(ignoreUnknown = true)
data class TransferRuleTo(
    @JsonProperty(ALIAS_TO_ENTITY_TYPE_ID) val toEntityTypeId: Int,
    @JsonProperty(ALIAS_MAX_TRANSFER_AMOUNT) val maxTransferAmount: BigDecimal?
) {
    companion object {
        const val ALIAS_TO_ENTITY_TYPE_ID = "to_entity_type_id"
        const val ALIAS_MAX_TRANSFER_AMOUNT = "max_transfer_amount"
    }
}
