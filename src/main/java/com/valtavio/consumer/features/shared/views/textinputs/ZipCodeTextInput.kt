/*
 * A TextInputLayout that builds its own numeric edit text, capped at five characters. Every edit
 * that leaves exactly five digits starts a deferred lookup on the IO scheduler. Its result is
 * delivered on the main thread to a success consumer and an error consumer, and the same lookup is
 * also subscribed to each extra observer. validate combines the length check with the reply stored
 * in mostRecentValidateZipResponse and shows an error message. The consumer subscriptions are held
 * in lookupDisposables and cleared when the view detaches.
 */
package com.valtavio.consumer.features.shared.views.textinputs

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.valtavio.consumer.R
import com.valtavio.consumer.features.shared.models.ZipCode
import com.valtavio.consumer.utilities.validators.LengthValidator
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.internal.operators.observable.ObservableDefer
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList

class ZipCodeTextInput : TextInputLayout, TextWatcher {

    private var editText: TextInputEditText? = null

    var mostRecentValidateZipResponse: ZipCode? = null

    /**
     * Minimum and maximum are both 5, so only a five-character string gets code 0. "1234" does
     * not.
     */
    private val validator = LengthValidator(5, 5)

    /**
     * Non-null asserted; it relies on setUpView having created the field in the constructor.
     */
    val text : CharSequence
        get() {
            return editText!!.text!!
        }

    /**
     * Each observer here is subscribed once per five-digit edit, to that edit's lookup.
     */
    private val additionalZipCodeObservers = ArrayList<Observer<ZipCode>>()

    private val lookupDisposables = CompositeDisposable()

    /*
     * Constructors
     */

    constructor(context: Context) : super(context) {
        setUpView()
    }

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setUpView()
    }

    override fun setOnKeyListener(onKeyListener: View.OnKeyListener) {
        editText!!.setOnKeyListener(onKeyListener)
    }

    fun setText(charSequence: CharSequence) {
        editText!!.setText(charSequence)
    }

    /**
     * An observer added now only sees lookups started by later edits.
     */
    fun addZipCodeObserver(observer : Observer<ZipCode>){
        additionalZipCodeObservers.add(observer)
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        val validationCode = validator.validate(editText!!.text.toString())
        if(validationCode == 0){
            //Validate the Zip Code
            val userInputZipCode = editText!!.text.toString()
            // ObservableDefer calls this supplier on every subscription to get the source, so each
            // subscriber below triggers its own call.
            val validateZipCodeApi = Backend.ValidateZipCode(userInputZipCode)
            val observable = ObservableDefer(validateZipCodeApi)
            // subscribeOn moves the lookup off the UI thread, and observeOn brings results back to
            // the main thread so the consumers can touch this view.
            lookupDisposables.add(observable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            ZipCodeSuccessConsumer(this@ZipCodeTextInput),
                            ZipCodeErrorConsumer(this@ZipCodeTextInput, userInputZipCode)
                    ))
            if(additionalZipCodeObservers.size > 0){
                additionalZipCodeObservers.forEach {
                    // These subscriptions have no schedulers and are not added to
                    // lookupDisposables. The source is obtained and subscribed on the thread
                    // running afterTextChanged, and detaching does not cancel them.
                    observable.subscribe(it)
                }
            }
        }
    }

    private fun setUpView() {
        //Set the Hint if one isn't set
        if(TextUtils.isEmpty(hint)){
            // A hint given in XML is kept; the resource hint is only a default.
            hint = resources.getString(R.string.zipcodetextinput_hint)
        }

        //Create the internal Edit Text
        editText = TextInputEditText(context, null)
        editText!!.id = R.id.zipcodetextinput_edittext
        editText!!.inputType = InputType.TYPE_CLASS_NUMBER
        // With input capped at five, the length check can only fail for fewer than five digits.
        editText!!.filters = arrayOf(InputFilter.LengthFilter(5))
        editText!!.addTextChangedListener(this)
        // Adding an EditText child makes TextInputLayout adopt it as its own field, with the
        // floating hint and error display.
        addView(editText)
    }

    /**
     * Combines the length check with the stored lookup reply. No reply or a reply with an empty
     * zip gives 3. A reply for other digits gives the length code when that fails and 3 otherwise,
     * so with a reply for 12345 and the field holding 54321 the result is 3 until 54321's own
     * reply arrives. A matching reply gives 0 or 3 from its id.
     */
    fun validate(): Int {
        //Validate the text length
        val validationCode = validator.validate(editText!!.text.toString())
        //Check if its a valid zip code
        val validationCodeFromResponse : Int? = mostRecentValidateZipResponse?.let {
            if (!TextUtils.isEmpty(it.zipCode)) {
                if (it.zipCode == editText!!.text.toString()) {
                    validateBasedOnValidateZipCodeRequestResponse(it)
                } else {
                    if (validationCode != 0) validationCode else 3
                }
            } else {
                3
            }
        }
        // The let block yields null only when no reply has been stored.
        val finalValidationCode = when(validationCodeFromResponse){
            null -> {
                3
            }
            else -> {
                validationCodeFromResponse
            }
        }
        //Display error if the zip code isn't valid
        val errorText = when(finalValidationCode){
            0 -> {
                ""
            }
            1, 3 -> {
                resources.getString(R.string.zipcodetextinput_error_invalid_zip_code)
            }
            else -> {
                resources.getString(R.string.shared_error_generic_title) + " " + resources.getString(R.string.shared_error_generic_message)
            }
        }
        // This overwrites any error that validateBasedOnValidateZipCodeRequestResponse set, so the
        // shown text always follows finalValidationCode.
        error = errorText
        return finalValidationCode
    }

    /**
     * Returns the field built in setUpView, so callers using TextInputLayout's accessor get this
     * field.
     */
    override fun getEditText() : EditText? = editText

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // clear disposes pending lookups so their consumers do not run on a detached view, while
        // keeping the container usable for lookups after reattaching.
        lookupDisposables.clear()
    }

    /**
     * This repeats the zip check. When called from validate the zip already matches, so the result
     * turns on id alone: id 7 gives 0, and id 0 or negative gives 3.
     */
    private fun validateBasedOnValidateZipCodeRequestResponse(code: ZipCode): Int {
        return if (TextUtils.isEmpty(code.zipCode) || code.zipCode != editText!!.text.toString()) {
            error = resources.getString(R.string.zipcodetextinput_error_invalid_zip_code)
            3
        } else {
            if (code.id > 0) {
                error = null
                0
            } else {
                error = resources.getString(R.string.zipcodetextinput_error_invalid_zip_code)
                3
            }
        }
    }

    companion object {

        const val TAG = "ZipCodeTextInput"
    }
}
