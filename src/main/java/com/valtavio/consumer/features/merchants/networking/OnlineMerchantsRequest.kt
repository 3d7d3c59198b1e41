/*
 * Requests one page of merchants from the v1 merchant search endpoint, restricted to a single
 * location type and with no location, text or category filters. Paging values come from the
 * SearchShop, and the URL is built without an explicit encode step. The reply is deserialized as
 * MerchantCloudSearchList, which the return type requires to be usable as a List of Merchant. It
 * reuses the query parameter names declared in SearchMerchantsRequest, so renaming those changes
 * this request too.
 */
package com.valtavio.consumer.features.merchants.networking

import com.valtavio.consumer.features.merchants.models.Merchant
import com.valtavio.consumer.features.merchants.models.MerchantCloudSearchList
import com.valtavio.consumer.features.search.models.SearchShop
import com.valtavio.consumer.networking.NetworkRequest
import com.valtavio.consumer.utilities.Utils
import org.springframework.http.HttpEntity
import org.springframework.http.HttpMethod
import org.springframework.http.ResponseEntity
import org.springframework.web.util.UriComponentsBuilder

class OnlineMerchantsRequest(
    params: Params,
    private val search: SearchShop
) : NetworkRequest<List<Merchant>>(params) {
    companion object {
        @JvmStatic
        val HTTP_METHOD = HttpMethod.GET
    }

    @Throws(Exception::class)
    override fun loadDataFromNetwork(): List<Merchant> {
        // Build the url
        val uriBuilder: UriComponentsBuilder = UriComponentsBuilder.fromUriString(apiUrl)

        uriBuilder.pathSegment("v1", "search", "merchants")

        // Query parameters
        uriBuilder.queryParam(SearchMerchantsRequest.QUERY_PARAM_NAME_PAGE_SIZE, search.pageSize)

        // Pages are 1-based: pageNumber 3 with pageSize 20 gives offset 40, and page 1 gives 0.
        var offset =
            (search.pageNumber - 1) * (search.pageSize)
        uriBuilder.queryParam(SearchMerchantsRequest.QUERY_PARAM_NAME_INDEX_OFFSET, offset)

        // Online location type
        uriBuilder.queryParam(
            SearchMerchantsRequest.QUERY_PARAM_NAME_LOCATION_TYPE_IDS,
            Utils.convertToStringRepresentation(intArrayOf(4))
        )

        val url: String = uriBuilder.build().toUriString()

        val httpEntity = HttpEntity<Any>(null, httpHeaders)
        val restTemplate = createRestTemplate()

        val response: ResponseEntity<MerchantCloudSearchList> =
            restTemplate.exchange(url, HTTP_METHOD, httpEntity, MerchantCloudSearchList::class.java)

        return response.body
    }
}
