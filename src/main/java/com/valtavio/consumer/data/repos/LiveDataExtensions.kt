/*
 * Unwraps a LiveData's current value, throwing NullPointerException when the receiver or value is
 * null.
 */
package com.valtavio.consumer.data.repos

import androidx.lifecycle.MutableLiveData

internal fun <T> MutableLiveData<T>?.getNonNullLiveValue(): T {
    return this!!.value!!
}
