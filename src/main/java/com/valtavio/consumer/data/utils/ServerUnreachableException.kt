/*
 * NetworkException subtype for a failure where the server could not be reached.
 */
package com.valtavio.consumer.data.utils

class ServerUnreachableException(error: Throwable) : NetworkException(error)
