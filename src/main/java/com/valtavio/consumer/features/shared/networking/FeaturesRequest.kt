/*
 * Fetches the user's features with one authenticated GET to the API gateway and deserializes the
 * body as FeatureList, which the return type requires to be a List<Feature>. A null body yields an
 * empty list. Exceptions from the RestTemplate propagate to the caller, where the repository's
 * error branch handles them.
 */
package com.valtavio.consumer.features.shared.networking

import com.valtavio.consumer.features.shared.models.Feature
import com.valtavio.consumer.features.shared.models.FeatureList
import com.valtavio.consumer.networking.NetworkRequest

import org.springframework.http.HttpEntity
import org.springframework.http.HttpMethod
import org.springframework.web.util.UriComponentsBuilder

internal class FeaturesRequest(params: NetworkRequest.Params, private val userGuid: String) : NetworkRequest<List<Feature>>(params) {

    @Throws(Exception::class)
    public override fun loadDataFromNetwork(): List<Feature> {
        val uriComponentsBuilder = UriComponentsBuilder.fromUriString(apiUrl)
        // The path segments are appended to apiUrl's path, so a base of /api with guid abc becomes
        // /api/v1/features?user_id=abc.
        uriComponentsBuilder
                .pathSegment("v1", "features")
                .queryParam("user_id", userGuid)
        val url = uriComponentsBuilder.build().toUriString()
        val twsProgramListRestTemplateResponse = createRestTemplate()
                .exchange(
                        /* url = */ url,
                        /* method = */ HTTP_METHOD,
                        /* requestEntity = */ HttpEntity<Any>(null, httpHeaders),
                        /* responseType = */ FeatureList::class.java)
        val featureList = twsProgramListRestTemplateResponse.body
        return featureList ?: emptyList()
    }

    companion object {

        /**
         * FeaturesRepository signs the headers for this same method, so the signature matches the
         * exchange.
         */
        val HTTP_METHOD = HttpMethod.GET
    }
}
