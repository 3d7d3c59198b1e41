/*
 * Concrete list type for the to_entity_type_ids array inside a TransferRule.
 */
package com.valtavio.consumer.features.transfer.models

class TransferRuleToList : ArrayList<TransferRuleTo>()
