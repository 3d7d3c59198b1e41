/*
 * Fetches one user profile with a GET request, building the path from an optional guid and mapping
 * the response body straight to a User.
 */
package com.valtavio.consumer.features.users

import com.valtavio.consumer.features.users.models.User
import com.valtavio.consumer.networking.NetworkRequest
import org.springframework.http.HttpEntity
import org.springframework.http.HttpMethod
import org.springframework.web.util.UriComponentsBuilder

class UserRequest(params: NetworkRequest.Params, private val userGuid: String?) : NetworkRequest<User>(params) {
    override fun loadDataFromNetwork(): User {
        val builder = UriComponentsBuilder.fromUriString(apiUrl)
        builder.pathSegment("Consumer")
        // With a guid of "abc" the path is Consumer/abc/Profile. With null, the guid segment is
        // left out, giving Consumer/Profile.
        if (userGuid != null) {
            builder.pathSegment(userGuid)
        }
        builder.pathSegment("Profile")
        val url = builder.build().toUriString()

        val httpEntity = HttpEntity<Any?>(null, httpHeaders)
        val restTemplate = NetworkRequest.createRestTemplate()
        val response = restTemplate.exchange(url, HTTP_METHOD, httpEntity, User::class.java)
        return response.body
    }

    companion object {
        val HTTP_METHOD = HttpMethod.GET
    }
}
