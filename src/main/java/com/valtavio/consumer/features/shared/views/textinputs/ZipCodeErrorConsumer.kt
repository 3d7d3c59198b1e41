package com.valtavio.consumer.features.shared.views.textinputs

import com.valtavio.consumer.features.shared.models.ZipCode

import io.reactivex.functions.Consumer

import timber.log.Timber

/**
 * A failed lookup is kept as a reply for [zipCode] without an id, so validate shows the zip code
 * as invalid.
 */
class ZipCodeErrorConsumer(private val view: ZipCodeTextInput, private val zipCode: String) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        Timber.e(throwable)
        view.mostRecentValidateZipResponse = ZipCode(zipCode)
        view.validate()
    }
}
