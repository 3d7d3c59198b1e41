/*
 * Jackson model for one transfer rule: a source entity type id and its list of allowed targets.
 * Unknown JSON fields are ignored, and JSON names come from the companion constants.
 */
package com.valtavio.consumer.features.transfer.models

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class TransferRule(
    @JsonProperty(ALIAS_FROM_ENTITY_TYPE_ID) val fromEntityTypeId: Int,
    @JsonProperty(ALIAS_TO_RULES) val toRules: TransferRuleToList
) {
    companion object {
        const val ALIAS_FROM_ENTITY_TYPE_ID = "from_entity_type_id"
        const val ALIAS_TO_RULES = "to_entity_type_ids"
    }
}
