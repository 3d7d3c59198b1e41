package com.valtavio.consumer.features.transfer.models

import io.reactivex.functions.BiFunction

/**
 * Retry zipper: pairs an error with its attempt number and keeps the attempt number.
 */
class TransfersRepositoryExternalSyntheticLambda4 : BiFunction<Any, Int, Int> {
    override fun apply(error: Any, attempt: Int): Int = attempt

    companion object {
        @JvmField
        val INSTANCE_PAYMENT_METHODS_REPOSITORY = TransfersRepositoryExternalSyntheticLambda4()
    }
}
