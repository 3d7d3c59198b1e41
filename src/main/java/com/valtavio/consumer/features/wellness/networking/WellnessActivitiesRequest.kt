/*
 * Fetches the wellness activity summaries with one GET on the Wellness/Activities path below the
 * API base URL. It sends the inherited headers and no body.
 */
package com.valtavio.consumer.features.wellness.networking

import com.valtavio.consumer.features.wellness.models.WellnessActivitiesSummary
import com.valtavio.consumer.features.wellness.models.WellnessActivitiesSummaryList
import com.valtavio.consumer.networking.NetworkRequest
import org.springframework.http.HttpEntity
import org.springframework.http.HttpMethod
import org.springframework.web.util.UriComponentsBuilder

class WellnessActivitiesRequest(params: Params) : NetworkRequest<List<WellnessActivitiesSummary>>(params) {
    companion object {
        val HTTP_METHOD = HttpMethod.GET
    }

    override fun loadDataFromNetwork(): List<WellnessActivitiesSummary> {
        val fullPath = with(UriComponentsBuilder.fromUriString(apiUrl)) {
            pathSegment("Wellness", "Activities")
            build().toUriString()
        }
        val req = HttpEntity<Any>(null, httpHeaders)
        val restTemplate = NetworkRequest.createRestTemplate()
        // The response is deserialized into the list wrapper class, because a plain Class token
        // cannot carry the list's element type.
        val response = restTemplate.exchange(fullPath, HTTP_METHOD, req, WellnessActivitiesSummaryList::class.java)

        // A missing body becomes an empty list rather than an error, unlike the account request.
        return response.body ?: emptyList()
    }
}
