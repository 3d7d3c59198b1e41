/*
 * Declares a Retrofit GET on /Wellness/MultiPurse that takes caller-supplied headers and emits the
 * purse list wrapped in a Response.
 */
package com.valtavio.consumer.features.wellness.networking

import com.valtavio.consumer.features.wellness.models.WellnessPurse
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.HeaderMap

interface WellnessMultipurseApi {

    @GET("/Wellness/MultiPurse")
    fun getPurses(
        @HeaderMap headerMap: Map<String, String>
    ): Single<Response<List<WellnessPurse>>>
}
