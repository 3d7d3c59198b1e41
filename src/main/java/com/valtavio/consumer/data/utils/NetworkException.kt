package com.valtavio.consumer.data.utils

/**
 * A common base lets callers catch every network failure in one clause and keep the cause.
 */
open class NetworkException(error: Throwable) : RuntimeException(error)
