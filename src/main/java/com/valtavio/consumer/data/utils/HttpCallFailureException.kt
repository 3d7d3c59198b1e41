/*
 * NetworkException subtype for a failed HTTP call, carrying the generic networkError.
 */
package com.valtavio.consumer.data.utils

class HttpCallFailureException(error: Throwable) : NetworkException(error)
