/*
 * Holds a wellness purse mapped with Gson rather than Jackson: an integer balance plus expiration,
 * name, display text and link text and URL as strings.
 */
package com.valtavio.consumer.features.wellness.models

import com.google.gson.annotations.SerializedName

data class WellnessPurse(

	@field:SerializedName("balance")
	val balance: Int,

	@field:SerializedName("expiration")
	val expiration: String,

	@field:SerializedName("link_text")
	val linkText: String,

	@field:SerializedName("link_url")
	val linkUrl: String,

	@field:SerializedName("name")
	val name: String,

	@field:SerializedName("text")
	val text: String
)
