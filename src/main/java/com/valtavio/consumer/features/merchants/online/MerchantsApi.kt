/*
 * Declares the Retrofit endpoints for merchant search. Each one returns an RxJava Single that
 * wraps the raw HTTP Response, so callers can check the status and body. The location type ids
 * live in LocTypes and are mirrored in the companion, which lets them be used as compile-time
 * constants in default arguments.
 */
package com.valtavio.consumer.features.merchants.online

import com.valtavio.consumer.features.merchants.models.MerchantCloudSearch
import com.valtavio.consumer.features.merchants.online.search.SuggestionResult

import io.reactivex.Single

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Query

interface MerchantsApi {
    companion object {
        val locTypes = LocTypes
        const val IN_STORE = LocTypes.IN_STORE
        const val ONLINE = LocTypes.ONLINE
    }

    object LocTypes {
        const val IN_STORE = 1
        const val ONLINE = 4
    }

    /**
     * Retrofit leaves out any query parameter whose value is null, so only the nullable filters a
     * caller sets are sent. Through ONLINE, loctypeids defaults to "[4]".
     */
    @GET("v1/search/merchants")
    fun getOnlineMerchants(
            @HeaderMap headers: Map<String, String>,
            @Query("c") maxResults: Int? = null,
            @Query("start") startIndex: Int? = null,
            @Query("mgguid") mgGuid: String? = null,
            @Query("agids") agIds: String? = null,
            @Query("q") searchString: String? = null,
            @Query("zip") fallbackZipCode: String = "91355",
            @Query("loctypeids") locTypeIds: String = "[$ONLINE]"
    ): Single<Response<List<MerchantCloudSearch>>>

    @GET("/v1/search/merchants/suggesters")
    fun searchForOnlineMerchant(@Query("q") query: String,
                                @HeaderMap headers: Map<String, String>,
                                @Query("loctypeids") loctypeids: String = "[$ONLINE]"): Single<Response<List<SuggestionResult>>>

}
