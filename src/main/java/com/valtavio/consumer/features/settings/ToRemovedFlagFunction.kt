package com.valtavio.consumer.features.settings

import com.valtavio.consumer.features.linkedbank.networking.RemoveBankAccountRequest
import io.reactivex.functions.Function

/**
 * Sends the removal; true means the server answered 200.
 */
class ToRemovedFlagFunction : Function<RemoveBankAccountRequest, Boolean> {
    override fun apply(request: RemoveBankAccountRequest): Boolean = request.loadDataFromNetwork()
}
