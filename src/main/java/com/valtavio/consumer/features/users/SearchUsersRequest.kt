/*
 * Searches users by a text query. It builds a GET URL under the configured API base, sends it with
 * the shared headers through a new RestTemplate, and returns the response body as the user list.
 */
package com.valtavio.consumer.features.users

import com.valtavio.consumer.features.users.models.User
import com.valtavio.consumer.features.users.models.UserList
import com.valtavio.consumer.networking.NetworkRequest
import org.springframework.http.HttpEntity
import org.springframework.http.HttpMethod
import org.springframework.web.util.UriComponentsBuilder
import java.net.URI

class SearchUsersRequest(params: NetworkRequest.Params, private val query: String) : NetworkRequest<List<User>>(params) {
    override fun loadDataFromNetwork(): List<User> {
        val builder = UriComponentsBuilder.fromUriString(apiUrl)
        builder.pathSegment("v1", "search", "users")
        builder.queryParam(QUERY_PARAM_NAME_QUERY, query)
        builder.queryParam(QUERY_PARAM_NAME_PAGE_SIZE, 40)
        builder.queryParam(QUERY_PARAM_NAME_INDEX_OFFSET, 0)
        // encode() percent-encodes the query value, so a query of "ann lee" is sent as
        // q=ann%20lee. Every request sends c=40 and start=0, so only that one slice of results is
        // asked for.
        val url: URI = builder.build().encode().toUri()

        val httpEntity = HttpEntity<Unit>(null, httpHeaders)
        val restTemplate = NetworkRequest.createRestTemplate()
        val response = restTemplate.exchange(url, HTTP_METHOD, httpEntity, UserList::class.java)
        return response.body
    }

    companion object {
        val HTTP_METHOD = HttpMethod.GET

        const val QUERY_PARAM_NAME_QUERY = "q"
        const val QUERY_PARAM_NAME_PAGE_SIZE = "c"
        const val QUERY_PARAM_NAME_INDEX_OFFSET = "start"
    }
}
