package com.valtavio.consumer.features.reservations.networking

import com.valtavio.consumer.features.reservations.models.Reservation
import com.valtavio.consumer.features.reservations.models.ReservationList
import com.valtavio.consumer.networking.NetworkRequest
import org.springframework.http.HttpEntity
import org.springframework.http.HttpMethod
import org.springframework.web.util.UriComponentsBuilder

/**
 * Reservations request responsible for fulfilling network request for reservations data and parsing
 * that data into a [ReservationList].
 */
class ReservationsRequest(params: NetworkRequest.Params, private val pastReservations: Boolean,
                          private val futureReservations: Boolean) :
        NetworkRequest<List<Reservation>>(params) {

    companion object {
        /** HTTP method. */
        val HTTP_METHOD = HttpMethod.GET

        /** Query parameter names. */
        const val QUERY_PARAM_NAME_PAST = "past"
        const val QUERY_PARAM_NAME_FUTURE = "future"
    }

    override fun loadDataFromNetwork(): List<Reservation> {
        // Setup request URI including path and query params
        val uriBuilder = UriComponentsBuilder.fromUriString(apiUrl)
        // Appends the segments to the path of apiUrl, so the path ends in
        // "/v1/reservations/hotels".
        uriBuilder.pathSegment("v1", "reservations", "hotels")
        // Booleans are written as text; for example past = true and future = false give
        // "?past=true&future=false".
        uriBuilder.queryParam(QUERY_PARAM_NAME_PAST, pastReservations)
        uriBuilder.queryParam(QUERY_PARAM_NAME_FUTURE, futureReservations)
        val url = uriBuilder.build().toUriString()

        // Make request and wrap headers into single object
        val entity = HttpEntity<Any>(null, httpHeaders)
        val response = createRestTemplate().exchange(url, HTTP_METHOD, entity, ReservationList::class.java)

        // A missing response body becomes an empty list, so callers never receive null.
        return response.body ?: listOf()
    }
}
