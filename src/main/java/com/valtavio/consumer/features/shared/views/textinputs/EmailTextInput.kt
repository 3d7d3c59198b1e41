/*
 * Builds its own e-mail field inside a Material TextInputLayout and checks the typed address,
 * showing or clearing the layout's error to match the validator's code. Each constructor creates
 * the field first, and every other member reaches it through a non-null assertion.
 */
package com.valtavio.consumer.features.shared.views.textinputs

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.valtavio.consumer.R
import com.valtavio.consumer.utilities.validators.EmailValidator

/**
 * Layout that wraps an e-mail address field and checks it with EmailValidator on validate.
 */
class EmailTextInput : TextInputLayout {

    private var editText: TextInputEditText? = null

    private val validator = EmailValidator()

    val text : CharSequence
        get() {
            return editText!!.text!!
        }

    /*
     * Constructors
     */

    constructor(context: Context) : super(context) {
        setUpView()
    }

    /**
     * Delegates with defStyleAttr 0, so setUpView runs once, through the three-argument
     * constructor.
     */
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setUpView()
    }

    override fun setOnKeyListener(onKeyListener: View.OnKeyListener) {
        editText!!.setOnKeyListener(onKeyListener)
    }

    fun setImeOptions(imeOption: Int) {
        editText!!.imeOptions = imeOption
    }

    private fun setUpView() {
        //Create the internal Edit Text
        editText = TextInputEditText(context, null)
        editText!!.id = R.id.emailtextinput_edittext
        editText!!.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        // The layout adopts an added EditText as its own field, so the hint and error draw around
        // it.
        addView(editText)
    }

    /**
     * Returns the validator code: 0 clears the error, any other code shows the format error.
     */
    fun validate(): Int {
        val validationCode = validator.validate(editText!!.text.toString())
        // For example, a code of 0 sets error to null and hides the message, while any other code
        // shows the same format text.
        error = when (validationCode) {
            0 -> null
            else -> resources.getString(R.string.error_email_incorrect_format)
        }
        return validationCode
    }

    /**
     * Returns the field built in setUpView.
     */
    override fun getEditText() : EditText? = editText
}
