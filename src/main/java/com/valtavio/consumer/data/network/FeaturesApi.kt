/*
 * Retrofit calls that fetch feature lists from one endpoint, filtered by user id or by campaign
 * group id, each delivering the raw Response inside an RxJava Single.
 */
package com.valtavio.consumer.data.network

import com.valtavio.consumer.data.models.Features
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Query

interface FeaturesApi {

    @GET("v1/features")
    fun getFeatures(
        @HeaderMap headers: Map<String, String>,
        @Query("user_id") UserId: String
    ): Single<Response<List<Features>>>

    @GET("v1/features")
    fun getFeaturesForCampaign(
        @HeaderMap headers: Map<String, String>,
        @Query("campaign_group_id") CampainId:Int = 1

    ): Single<Response<List<Features>>>

}
