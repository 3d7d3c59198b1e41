/*
 * Builds HTTP header maps in layers. Base headers come first, getHeaders adds a bearer
 * Authorization entry, and postHeaders adds an antiforgery token on top of that. Each method
 * returns a read-only Map.
 */
package com.valtavio.consumer.data.utils

import com.valtavio.consumer.utilities.DateTimeUtils

class HttpHeaderHelper {

    companion object {
        fun baseRequestHeaders(deviceGuid: String): Map<String, String> {
             // The timezone value is the GMT offset times sixty with its sign flipped; for
             // example, an offset of 2 gives "-120".
             val headers = mapOf<String, String>(
                        Pair(HttpHeaderFieldNames.ACCEPT, HttpHeaderFieldValues.APPLICATION_JSON)
                ,       Pair(HttpHeaderFieldNames.ACCEPT_ENCODING, HttpHeaderFieldValues.ENCODING)
                ,       Pair(HttpHeaderFieldNames.REFERER, HttpHeaderFieldValues.REFERER)
                ,       Pair(HttpHeaderFieldNames.USER_AGENT, "ExampleApp/Android/2.2.19")
                ,       Pair(HttpHeaderFieldNames.API_KEY, HttpHeaderFieldValues.API_KEY)
                ,       Pair(HttpHeaderFieldNames.DEVICE_GUID, deviceGuid)
                ,       Pair(HttpHeaderFieldNames.TIMEZONE_OFFSET, ((-1) * 60 * DateTimeUtils.getGmtOffset(null)).toString())
            )
             return headers
        }

        /**
         * The token is prefixed with "Bearer ", so callers must pass the bare token.
         */
        fun getHeaders(deviceGuid: String, authorization: String): Map<String, String> {
            val map = mapOf<String, String>(
                Pair(HttpHeaderFieldNames.AUTHORIZATION, "Bearer ".plus(authorization))
            ).toMutableMap()
            // The base headers are added after Authorization, so a key present in both would keep
            // the base value; the base set has no Authorization key.
            map.putAll(baseRequestHeaders(deviceGuid))
            return map.toMap()
        }

        fun getHeadersNoAuth(deviceGuid: String): Map<String, String> {
            return baseRequestHeaders(deviceGuid)
        }

        /**
         * The antiforgery entry is added first, then all of getHeaders' entries, giving the base
         * headers, Authorization and the antiforgery token.
         */
        fun postHeaders(deviceGuid: String, authorization: String, antiForgery: String): Map<String, String> {
            val map = mapOf<String, String>(
                Pair(HttpHeaderFieldNames.ANTIFORGERY_TOKEN, antiForgery)
            ).toMutableMap()
            map.putAll(getHeaders(deviceGuid, authorization))
            return map.toMap()
        }
    }
}
