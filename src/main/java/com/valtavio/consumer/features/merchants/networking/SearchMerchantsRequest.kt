/*
 * Runs a paged merchant search against the v1 search endpoint by turning a SearchShop into query
 * parameters. Coordinates take precedence over a zip code, and the method throws if neither is
 * given. Free text is sent only when it differs from the selected merchant's or category's text,
 * and those selections are sent as GUID filters. Fixed location type and aggregator lists are
 * always added, and the URI is encoded before the request is sent.
 */
package com.valtavio.consumer.features.merchants.networking

import android.text.TextUtils
import com.valtavio.consumer.features.merchants.models.Merchant
import com.valtavio.consumer.features.merchants.models.MerchantCloudSearchList
import com.valtavio.consumer.features.search.models.SearchShop
import com.valtavio.consumer.networking.NetworkRequest
import com.valtavio.consumer.utilities.Utils
import java.net.URI
import java.util.Locale
import org.springframework.http.HttpEntity
import org.springframework.http.HttpHeaders
import org.springframework.http.HttpMethod
import org.springframework.http.ResponseEntity
import org.springframework.web.util.UriComponentsBuilder

class SearchMerchantsRequest(
    params: Params,
    private val search: SearchShop
) : NetworkRequest<ArrayList<Merchant>>(params) {
    companion object {
        val HTTP_METHOD = HttpMethod.GET
        const val QUERY_PARAM_NAME_ZIP = "zip"
        const val QUERY_PARAM_NAME_LOCATION = "loc"
        const val QUERY_PARAM_NAME_QUERY = "q"
        const val QUERY_PARAM_NAME_CATEGORIES = "catids"
        const val QUERY_PARAM_NAME_MERCHANT = "mgguid"
        const val QUERY_PARAM_NAME_PAGE_SIZE = "c"
        const val QUERY_PARAM_NAME_INDEX_OFFSET = "start"
        const val QUERY_PARAM_NAME_LOCATION_TYPE_IDS = "loctypeids"
        const val QUERY_PARAM_NAME_AGGREGATOR_IDS = "agids"
    }

    @Throws(Exception::class)
    override fun loadDataFromNetwork(): ArrayList<Merchant> {
        val uriBuilder: UriComponentsBuilder = UriComponentsBuilder.fromUriString(apiUrl)
        uriBuilder.pathSegment("v1", "search", "merchants")

        // Query parameters

        if (search.searchLocation != null) {
            // Latitude comes first, then longitude, in the array passed to
            // Utils.convertToStringRepresentation.
            val location = doubleArrayOf(
                search.searchLocation!!.latitude,
                search.searchLocation!!.longitude
            )
            uriBuilder.queryParam(
                QUERY_PARAM_NAME_LOCATION,
                Utils.convertToStringRepresentation(location)
            )
        } else if (!TextUtils.isEmpty(search.zipCode)) {
            uriBuilder.queryParam(QUERY_PARAM_NAME_ZIP, search.zipCode)
        } else {
            // Thrown when searchLocation is null and zipCode is null or empty, before any network
            // call, so a search with only text or a category is never sent.
            throw IllegalArgumentException("SearchMerchantsRequest needs location to search")
        }

        // If we selected a suggestion we don't need to also add a query
        if (!TextUtils.isEmpty(search.merchantQuery)) {
            // The comparison ignores case under the default locale: typing "Coffee Co" after
            // selecting a merchant whose text is "coffee co" sends no q parameter, but typing just
            // "coffee" is still sent as q.
            if (search.merchant != null
                && search.merchantQuery!!.lowercase(Locale.getDefault()) == search.merchant!!.text.lowercase(
                    Locale.getDefault()
                )
            ) {
                // If we selected a merchant, we don't need to do a full text query
            } else if (search.category != null
                && search.merchantQuery!!.lowercase(Locale.getDefault()) == search.category!!.text.lowercase(
                    Locale.getDefault()
                )
            ) {
                // If we selected a category, we probably don't want to do a full text query
            } else {
                uriBuilder.queryParam(QUERY_PARAM_NAME_QUERY, search.merchantQuery)
            }
        }

        // Now if we have a category selected, lets use that
        if (search.category != null && !TextUtils.isEmpty(search.category!!.guid)) {
            uriBuilder.queryParam(
                QUERY_PARAM_NAME_CATEGORIES,
                Utils.convertToStringRepresentation(arrayOf(search.category!!.guid))
            )
        }

        // mgguid carries the merchant guid as a single plain value, unlike catids, which passes a
        // one-element array through convertToStringRepresentation.
        if (search.merchant != null && !TextUtils.isEmpty(search.merchant!!.guid)) {
            uriBuilder.queryParam(QUERY_PARAM_NAME_MERCHANT, search.merchant!!.guid)
        }

        uriBuilder.queryParam(QUERY_PARAM_NAME_PAGE_SIZE, search.pageSize)

        // Offset is based on the page number and the search page size
        val offset = (search.pageNumber - 1) * (search.pageSize)
        uriBuilder.queryParam(QUERY_PARAM_NAME_INDEX_OFFSET, offset)

        // Retail store location type
        uriBuilder.queryParam(
            QUERY_PARAM_NAME_LOCATION_TYPE_IDS,
            Utils.convertToStringRepresentation(intArrayOf(1))
        )

        // Aggregator ids to search
        uriBuilder.queryParam(
            QUERY_PARAM_NAME_AGGREGATOR_IDS, Utils.convertToStringRepresentation(intArrayOf(
                0, 1,
                2, 4,
                5
            ))
        )

        // encode() percent-encodes the components, so spaces or symbols in the free-text q value
        // are escaped. Passing a URI object to exchange means RestTemplate uses it as given rather
        // than encoding it again.
        val url: URI = uriBuilder.build().encode().toUri()

        /*
         * Setup request
         */

        val headers: HttpHeaders = httpHeaders

        // Add an empty body to HTTP Entity
        val httpEntity = HttpEntity<Any>(null, headers)
        val restTemplate = createRestTemplate()

        // Make request
        val response: ResponseEntity<MerchantCloudSearchList> =
            restTemplate.exchange(url, HTTP_METHOD, httpEntity, MerchantCloudSearchList::class.java)

        return response.body as ArrayList<Merchant>
    }
}
