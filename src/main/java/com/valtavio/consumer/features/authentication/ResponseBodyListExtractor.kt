/*
 * Takes the body out of a Retrofit list response and turns an error body into a thrown Error.
 */
package com.valtavio.consumer.features.authentication

import io.reactivex.functions.Function

import retrofit2.Response

object ResponseBodyListExtractor : Function<Any, List<Any>?> {
    override fun apply(o: Any): List<Any>? {
        val listResponse = o as Response<List<Any>>
        var body = listResponse.body()
        // If there is no body but there is an error body, the error text is thrown. If both are
        // absent, null is returned.
        if (body == null) {
            val errorBody = listResponse.errorBody()
            if (errorBody != null) {
                throw Error(errorBody.string())
            }
            body = null
        }
        return body
    }
}
