/*
 * Sends and reads notification preferences at one path, each call yielding the list as a Response
 * inside a Single.
 */
package com.valtavio.consumer.data.network

import com.valtavio.consumer.features.settings.UserNotificationPreferences
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST

interface PreferencesApi {

    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path in
     * the base URL.
     */
    @POST("/User/Preferences/")
    fun setPFPreferences(
        @HeaderMap headers: Map<String, String>,
        @Body preferences: Array<UserNotificationPreferences>
    ): Single<Response<List<UserNotificationPreferences>>>


    @GET("/User/Preferences/")
    fun getPFPreferences(
        @HeaderMap headers: Map<String, String>
    ): Single<Response<List<UserNotificationPreferences>>>


}
