/*
 * Fetches the wellness account with headers the caller supplies, returning the Retrofit Response
 * in a Single; the leading-slash path resolves from the host root.
 */
package com.valtavio.consumer.data.network

import com.valtavio.consumer.data.models.WellnessAccountK
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.HeaderMap

interface WellnessAccountApi {

    @GET("/Wellness/Account")
    fun getWellnessAccount(@HeaderMap headers: Map<String, String>): Single<Response<WellnessAccountK>>
}
