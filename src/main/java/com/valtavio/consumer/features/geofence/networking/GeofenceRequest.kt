/*
 * Fetches the notifications for a device location with a GET to the v1/geofence/locate endpoint,
 * sending latitude, longitude and geohash as query parameters, and stamps each result with a fixed
 * type id. The call runs synchronously inside loadDataFromNetwork, using the API URL and headers
 * from the inherited params.
 */
package com.valtavio.consumer.features.geofence.networking

import android.location.Location

import com.valtavio.consumer.features.notifications.models.NotificationList
import com.valtavio.consumer.networking.NetworkRequest

import org.springframework.http.HttpEntity
import org.springframework.http.HttpMethod
import org.springframework.web.util.UriComponentsBuilder

class GeofenceRequest(params: Params, val location: Location, val geohash: String) : NetworkRequest<NotificationList>(params) {

	companion object {
		@JvmStatic
		val HTTP_METHOD: HttpMethod = HttpMethod.GET
	}

	override fun loadDataFromNetwork(): NotificationList {
		var urlBuilder = UriComponentsBuilder.fromUriString(apiUrl)
			.pathSegment("v1", "geofence", "locate")
			.queryParam("lat", location.latitude)
			.queryParam("long", location.longitude)
			.queryParam("geohash", geohash)

		val url =  urlBuilder.build().toUriString()

		val entity = HttpEntity<Any?>(null, httpHeaders)
		// A null response body becomes an empty NotificationList, so the tagging loop and callers
		// never see null.
		var notificationList = createRestTemplate()
				.exchange(url, HTTP_METHOD, entity, NotificationList::class.java)
				.body ?: NotificationList()

		// Tag every returned notification with the geofence type id
		notificationList.forEach { it.typeId = 50001 }

		return notificationList
	}
}
