/*
 * Maps a database cursor to the long in the first column of its next row, or 0 when no row is
 * left.
 */
package com.valtavio.consumer.features.merchants.models

import android.database.Cursor
import io.reactivex.functions.Function

internal object MerchantsRepositoryLambda0 : Function<Any, Any> {
    override fun apply(input: Any): Any {
        val cursor: Cursor = input as Cursor
        return if (cursor.moveToNext()) cursor.getLong(0) else 0L
    }
}
