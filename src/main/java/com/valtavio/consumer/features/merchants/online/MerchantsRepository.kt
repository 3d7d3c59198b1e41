/*
 * Builds a Retrofit client for the merchant search API and wraps its calls as RxJava Singles.
 * Every call first resolves the device's unique installation id and combines it with the access
 * token read at construction to build headers. It then issues the request and passes failures
 * through mapNetworkErrors. The merchant queries unwrap the response body and turn each element
 * into a Merchant, while the suggestion query returns its body as is.
 */
package com.valtavio.consumer.features.merchants.online

import com.fasterxml.jackson.databind.ObjectMapper
import com.valtavio.consumer.App
import com.valtavio.consumer.common.extensions.mapNetworkErrors
import com.valtavio.consumer.common.extensions.toDeferedSingle
import com.valtavio.consumer.data.utils.HttpHeaderHelper
import com.valtavio.consumer.features.merchants.models.Merchant
import com.valtavio.consumer.features.merchants.online.search.SuggestionResult
import com.valtavio.consumer.features.pushnotifications.PushNotificationRegistrationHelper
import com.valtavio.consumer.utilities.Environment

import io.reactivex.Single

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.jackson.JacksonConverterFactory

class MerchantsRepository {
    val merchantsApi: MerchantsApi
    /**
     * Read once in init, so an access token that changes later is not seen by this instance.
     */
    val token: String

    init {
        val builder: OkHttpClient.Builder = OkHttpClient.Builder().apply {
            val level = HttpLoggingInterceptor.Level.BASIC
            addInterceptor(HttpLoggingInterceptor().setLevel(level))
        }

        merchantsApi = Retrofit.Builder().apply {
            callFactory(builder.build())
            baseUrl(Environment.getInstance().getApiGatewayUrl())
            addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            addConverterFactory(JacksonConverterFactory.create(ObjectMapper()))
        }.run {
            build().create(MerchantsApi::class.java)
        }
        token = App.sharedPreferences.accessToken
    }

    fun getOnlineMerchants(query: Int, offset: Int): Single<List<Merchant>> {
        // A null response body fails the Single with a NullPointerException. Otherwise the list is
        // flattened, each element is cast to Merchant and the elements are collected back, which
        // gives an empty list for an empty body. Any element that is not a Merchant fails the
        // Single with a ClassCastException.
        return PushNotificationRegistrationHelper.getUniqueInstallationId().toDeferedSingle()
            .flatMap { uniqueInstallationId ->
                val headers = HttpHeaderHelper.getHeaders(uniqueInstallationId, token)
                // query fills the "c" parameter (maxResults) and offset fills "start", so (20, 40)
                // asks for up to 20 results starting at index 40.
                merchantsApi.getOnlineMerchants(headers, query, offset, locTypeIds = "[${MerchantsApi.ONLINE}]")
            }.mapNetworkErrors()
            .map { it.body()!! }
            .toObservable()
            .flatMapIterable { it }
            .cast(Merchant::class.java)
            .toList()
    }

    fun getOnlineMerchantsWithGuid(mgguid: String): Single<List<Merchant>> {
        return PushNotificationRegistrationHelper.getUniqueInstallationId().toDeferedSingle()
            .flatMap { uniqueInstallationId ->
                val headers = HttpHeaderHelper.getHeaders(uniqueInstallationId, token)
                // Only mgguid is set. The other filters stay null and are left out, while zip and
                // loctypeids keep their interface defaults.
                merchantsApi.getOnlineMerchants(headers, mgGuid = mgguid)
            }.mapNetworkErrors()
            .map { it.body()!! }
            .toObservable()
            .flatMapIterable { it }
            .cast(Merchant::class.java)
            .toList()
    }

    fun getOnlineMerchantsWithQuery(query: String): Single<List<Merchant>> {
        return PushNotificationRegistrationHelper.getUniqueInstallationId().toDeferedSingle()
            .flatMap { installationId ->
                val headers = HttpHeaderHelper.getHeaders(installationId, token)
                merchantsApi.getOnlineMerchants(headers, searchString = query)
            }.mapNetworkErrors()
            .map { it.body()!! }
            .toObservable()
            .flatMapIterable { it }
            .cast(Merchant::class.java)
            .toList()
    }
    fun getSuggestionMerchants(query: String): Single<List<SuggestionResult>> {
        return PushNotificationRegistrationHelper.getUniqueInstallationId().toDeferedSingle()
            .flatMap { uniqueInstallationId ->
                val headers = HttpHeaderHelper.getHeaders(uniqueInstallationId, token)
                // Unlike the merchant queries, the suggestion list is returned without flattening
                // or casting.
                merchantsApi.searchForOnlineMerchant(query, headers)
            }.mapNetworkErrors()
            .map { it.body()!! }
    }
}
