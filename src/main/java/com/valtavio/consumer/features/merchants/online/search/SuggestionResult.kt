/*
 * Holds one suggestion that Jackson reads from the GUID, SGST, FLD1 and FLD2 fields, and is
 * Parcelable so it can travel in Bundles or Intents.
 */
package com.valtavio.consumer.features.merchants.online.search

import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonProperty

import kotlinx.android.parcel.Parcelize

@Parcelize
data class SuggestionResult (
    @JsonProperty("GUID") val gUID: String,
    @JsonProperty("SGST") val sGST: String,
    @JsonProperty("FLD1") val fLD1: String,
    @JsonProperty("FLD2") val fLD2: String
): Parcelable
