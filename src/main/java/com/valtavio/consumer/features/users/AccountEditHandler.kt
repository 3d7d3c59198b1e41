/*
 * Adapts an EditAccountRequest to an RxJava Function: apply runs the request's network load, drops
 * its result and returns Unit.
 */
package com.valtavio.consumer.features.users

import com.valtavio.consumer.features.accounts.networking.EditAccountRequest

import io.reactivex.functions.Function

class AccountEditHandler : Function<EditAccountRequest, Any> {

    companion object {
        val editAccount = AccountEditHandler()
    }

    override fun apply(request: EditAccountRequest): Any {
        request.loadDataFromNetwork()
        return Unit
    }
}
