package com.valtavio.consumer.features.accounts.models

/**
 * LinkedHashMap keeps the savings accounts in insertion order.
 */
data class GroupedAccounts(val spendingAccount: SpendingAccount,
                           val savingsAccounts: LinkedHashMap<String, Account>)
