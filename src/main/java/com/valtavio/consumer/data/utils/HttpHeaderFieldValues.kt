/*
 * Fixed header values that HttpHeaderHelper pairs with the matching names in every base request.
 */
package com.valtavio.consumer.data.utils

sealed class HttpHeaderFieldValues {

    companion object {
        const val API_KEY = "YOUR_API_KEY"
        const val APPLICATION_JSON = "application/json; charset=utf-8"
        const val ENCODING = "gzip, deflate"
        const val REFERER = "http://mobileapp.example/"
    }
}
