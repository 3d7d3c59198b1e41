package com.valtavio.consumer.data.utils

import com.valtavio.consumer.networking.NetworkError

/**
 * A common base lets callers catch every network failure in one clause and keep the cause.
 */
open class NetworkException(error: Throwable) : RuntimeException(error) {
    // What the UI is told about the failure: a generic error with the cause's message.
    val networkError: NetworkError = NetworkError.createGenericError(error.message)
}
