package com.valtavio.consumer.features.shared.views.textinputs

import com.valtavio.consumer.features.shared.models.ZipCode

import io.reactivex.functions.Consumer

/**
 * Keeps the lookup reply on the view and validates again, so the error follows the reply.
 */
class ZipCodeSuccessConsumer(private val view: ZipCodeTextInput) : Consumer<ZipCode> {
    override fun accept(zipCode: ZipCode) {
        view.mostRecentValidateZipResponse = zipCode
        view.validate()
    }
}
