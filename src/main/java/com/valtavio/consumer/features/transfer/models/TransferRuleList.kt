/*
 * Concrete list type for a JSON array of TransferRule entries.
 */
package com.valtavio.consumer.features.transfer.models

class TransferRuleList : ArrayList<TransferRule>()
