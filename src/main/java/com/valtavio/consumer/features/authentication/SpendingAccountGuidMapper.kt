/*
 * Takes the GUID of the spending account out of a NetworkResource, for use in an RxJava map step.
 */
package com.valtavio.consumer.features.authentication

import com.valtavio.consumer.features.accounts.models.SpendingAccount
import com.valtavio.consumer.networking.NetworkResource

import io.reactivex.functions.Function

object SpendingAccountGuidMapper : Function<Any, Any?> {
    override fun apply(o: Any): Any? {
        val networkResource = o as NetworkResource<SpendingAccount>

        // data must be non-null, or this throws a NullPointerException.
        return networkResource.data!!.guid
    }
}
