/*
 * Holds a wellness account summary parsed by Gson from snake_case JSON keys. The earned, spent,
 * to-be-earned and balance amounts are whole integers, while the expiration date and the
 * identifiers are kept as strings.
 */
package com.valtavio.consumer.data.models

import com.google.gson.annotations.SerializedName

data class WellnessAccountK(
    @SerializedName("total_earned") val totalEarned: Int,
    @SerializedName("total_spent") val totalSpent: Int,
    @SerializedName("to_be_earned") val toBeEarned: Int,
    @SerializedName("expiration_date") val expirationDate: String,
    @SerializedName("account_holder_name") val accountHolderName: String,
    @SerializedName("proxy_number") val proxyNumber: String,
    @SerializedName("account_id") val accountId: String,
    @SerializedName("card_number") val cardNumber: String,
    @SerializedName("spending_account_id") val spendingAccountId: String,
    @SerializedName("balance") val balance: Int
)
