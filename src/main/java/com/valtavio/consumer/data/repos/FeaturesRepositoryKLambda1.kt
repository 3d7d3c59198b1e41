/*
 * Bundles three unrelated Rx Function bodies in one class and picks one by classId. Each
 * constructor sets classId together with the two captured values, first and second. apply casts
 * those values and its input back to the types its branch expects: classId 0 handles a features
 * Response the same way as getFeatures' network step, classId 1 builds a login request for a
 * device guid, and classId 2 starts an online merchants search.
 */
package com.valtavio.consumer.data.repos

import android.text.TextUtils

import com.valtavio.consumer.data.models.Features
import com.valtavio.consumer.data.utils.HttpHeaderHelper
import com.valtavio.consumer.features.authentication.SessionManager
import com.valtavio.consumer.features.authentication.models.CsrfTokenResponse
import com.valtavio.consumer.features.authentication.networking.LoginRequest
import com.valtavio.consumer.features.merchants.online.MerchantsRepository
import com.valtavio.consumer.networking.HttpHeadersPool
import com.valtavio.consumer.networking.NetworkRequest
import com.valtavio.consumer.utilities.Environment

import io.reactivex.functions.Function
import io.reactivex.internal.operators.single.SingleJust

import java.io.IOException

import retrofit2.Response

class FeaturesRepositoryKLambda1 : Function<Any, Any?> {

    /**
     * Selects the branch in apply: 0 for a features response, 1 for login, 2 for a merchants
     * search. It must match the constructor used, or the casts in apply fail.
     */
    @JvmField
    val classId: Int

    @JvmField
    val first: Any?

    @JvmField
    val second: Any?

    constructor(credentials: SessionManager.LoginCredentials, response: CsrfTokenResponse) {
        classId = 1
        first = credentials
        second = response
    }

    /**
     * Here first holds the query and second the repository; branch 2 reads them back in that
     * order.
     */
    constructor(repository: MerchantsRepository, query: String) {
        classId = 2
        second = repository
        first = query
    }

    constructor(accessToken: String?, userGuid: String?) {
        classId = 0
        first = accessToken
        second = userGuid
    }

    @Throws(IOException::class)
    override fun apply(value: Any): Any? = when (classId) {
        0 -> {
            @Suppress("UNCHECKED_CAST")
            val response = value as Response<List<Features>>
            // A null body raises the error body's text when there is one. A body is cached only
            // when both the access token and the user guid were captured non-null.
            val body = response.body()
            if (body == null) {
                val errorBody = response.errorBody()
                if (errorBody != null) {
                    throw Error(errorBody.string())
                }
            } else if (first != null && second != null) {
                FeaturesRepositoryK.featuresCache = body
            }
            body
        }
        1 -> {
            val credentials = first as SessionManager.LoginCredentials
            val response = second as CsrfTokenResponse
            val deviceGuid = value as String
            val params = NetworkRequest.Params(
                Environment.getInstance().apiUrl,
                HttpHeadersPool.getHttpHeadersCsrfAndAntiForgery(deviceGuid)
            )
            // An encrypted auth string takes precedence; otherwise the email and password are sent
            // along with the device guid.
            val request = if (!TextUtils.isEmpty(credentials.encryptedAuthString)) {
                LoginRequest(params, response, credentials.encryptedAuthString)
            } else {
                LoginRequest(params, response, credentials.email, credentials.password, deviceGuid)
            }
            // Wrapped in an already-completed Single so that the caller can flatMap to it.
            SingleJust(request)
        }
        else -> {
            val repository = second as MerchantsRepository
            val query = first as String
            val deviceGuid = value as String
            // The headers combine the device guid with the repository's token.
            val headers = HttpHeaderHelper.getHeaders(deviceGuid, repository.token)
            repository.merchantsApi.getOnlineMerchants(headers, searchString = query)
        }
    }
}
