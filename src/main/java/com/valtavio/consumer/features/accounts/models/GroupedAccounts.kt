package com.valtavio.consumer.features.accounts.models

/**
 * LinkedHashMap keeps the savings accounts in insertion order.
 */
data class GroupedAccounts(val spendingAccount: SpendingAccount,
                           val savingsAccounts: LinkedHashMap<String, Account>) {

    /**
     * The general fund account (type 4) is the spending account; every other account is a savings
     * account, keyed by guid. Throws NoSuchElementException when the list has no spending account.
     */
    constructor(accounts: List<Account>) : this(
        SpendingAccount(accounts.first { it.accountTypeId == Account.TYPE_GENERAL_FUND }),
        accounts.filter { it.accountTypeId != Account.TYPE_GENERAL_FUND }.associateByTo(LinkedHashMap()) { it.guid }
    )
}
