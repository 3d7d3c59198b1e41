/*
 * Fetches suggested transfer recipients for one user with a GET request and returns the decoded
 * UserList. apiUrl, httpHeaders and createRestTemplate come from NetworkRequest; this class adds
 * only the path and the response type.
 */
package com.valtavio.consumer.features.transfer.networking

import com.valtavio.consumer.features.users.models.UserList
import com.valtavio.consumer.networking.NetworkRequest
import org.springframework.http.HttpEntity
import org.springframework.http.HttpMethod
import org.springframework.http.ResponseEntity
import org.springframework.web.util.UriComponentsBuilder

class RecentUserTransfersRequest(requestParams: Params, private val userGuid: String):
    NetworkRequest<UserList>(requestParams) {

    override fun loadDataFromNetwork(): UserList {
        val url = UriComponentsBuilder
            .fromUriString(apiUrl)
            .apply {
                // Appends four segments after apiUrl, so a GUID "abc" gives
                // apiUrl/Users/abc/Transfers/Suggestions.
                this.pathSegment("Users", userGuid, "Transfers", "Suggestions")
            }
            .build()
            .toUriString()

        // The entity carries only the shared headers, because the GET sends no body.
        val requestEntity: HttpEntity<*> = HttpEntity<Unit>(httpHeaders)

        val restTemplate = createRestTemplate()

        val response: ResponseEntity<UserList> =
            restTemplate.exchange(url, HTTP_METHOD, requestEntity, UserList::class.java)

        return response.body
    }

    companion object {
        val HTTP_METHOD = HttpMethod.GET
    }
}
