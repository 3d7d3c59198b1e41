/*
 * Header names that HttpHeaderHelper uses as map keys. The sealed class is used only as a holder
 * for these companion constants, and the antiforgery name is used only by postHeaders.
 */
package com.valtavio.consumer.data.utils

sealed class HttpHeaderFieldNames {

    companion object {
        const val ACCEPT = "Accept"
        const val ACCEPT_ENCODING = "Accept-Encoding"
        const val ANTIFORGERY_TOKEN = "__RequestVerificationToken"
        const val API_KEY = "x-api-key"
        const val AUTHORIZATION = "Authorization"
        const val CSRF_TOKEN = "X-CSRF-Token"
        const val DEVICE_GUID = "DeviceGUID"
        const val REFERER = "Referer"
        const val TIMEZONE_OFFSET = "X-TimezoneOffset"
        const val USER_AGENT = "User-Agent"
    }
}
