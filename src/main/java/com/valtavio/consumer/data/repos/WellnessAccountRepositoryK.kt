/*
 * Fetches the wellness account through a Retrofit service built on each call. The installation id
 * is chained into the authenticated request through WellnessAccountRepositoryKFunction, which
 * turns that id into the device GUID header.
 */
package com.valtavio.consumer.data.repos

import com.valtavio.consumer.App
import com.valtavio.consumer.common.extensions.toDeferedSingle
import com.valtavio.consumer.data.models.WellnessAccountK
import com.valtavio.consumer.data.network.WellnessAccountApi
import com.valtavio.consumer.features.pushnotifications.PushNotificationRegistrationHelper
import com.valtavio.consumer.features.registration.SsnFragmentExternalSyntheticLambda1
import com.valtavio.consumer.utilities.Environment
import io.reactivex.Single
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object WellnessAccountRepositoryK {
    fun getWellnessAccount(): Single<WellnessAccountK> {
        // A new Retrofit instance and OkHttpClient are created per call, so calls share no client
        // or connection pool.
        val retrofit = Retrofit.Builder()
            .baseUrl(Environment.getInstance().apiUrl)
            .client(OkHttpClient())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val service = retrofit.create(WellnessAccountApi::class.java)
        // The access token is read here, when the method is called, not when the returned Single
        // is subscribed.
        val token: String = App.sharedPreferences.accessToken
        // The installation id is passed to the flatMap function as the device GUID. The mapped
        // result is then cast, which emits a ClassCastException error if the mapped value is not a
        // WellnessAccountK.
        val single = PushNotificationRegistrationHelper.getUniqueInstallationId()
            .toDeferedSingle()
            .flatMap(WellnessAccountRepositoryKFunction(service, token))
            .map(SsnFragmentExternalSyntheticLambda1.INSTANCE_WELLNESS_ACCOUNT_REPOSITORY)
            .cast(WellnessAccountK::class.java)
        // The deferred Single reuses the chain built above, so the service and token captured
        // before subscription are the ones used.
        return Single.defer { single }
    }
}
