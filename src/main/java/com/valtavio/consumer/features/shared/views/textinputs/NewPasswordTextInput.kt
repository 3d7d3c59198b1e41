/*
 * A compound password field that inflates a text input layout and four rule labels (minimum
 * length, uppercase, lowercase, number). It registers itself as the edit text's TextWatcher, so
 * every edit runs validate. validate asks PasswordValidator for a code and colours each rule label
 * green or red. It returns the code so a screen can check the password before submitting. Every
 * constructor must run setUpView before any member touches the lateinit views.
 */
package com.valtavio.consumer.features.shared.views.textinputs

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.valtavio.consumer.R
import com.valtavio.consumer.utilities.validators.PasswordValidator

class NewPasswordTextInput : ConstraintLayout, TextWatcher {

    private lateinit var textinputLayout : TextInputLayout
    private lateinit var editText : TextInputEditText
    private lateinit var passwordRuleMinCharactersTextView : TextView
    private lateinit var passwordRuleUppercaseTextView : TextView
    private lateinit var passwordRuleLowercaseTextView : TextView
    private lateinit var passwordRuleNumberTextView : TextView


    /**
     * Non-null asserted, and only usable once setUpView has assigned editText.
     */
    val text: Editable
        get() = editText.text!!

    private val validator : PasswordValidator

    /**
     * The init block runs before the constructor bodies, so the validator already exists when
     * setUpView registers the watcher.
     */
    init {
        validator = PasswordValidator()
    }

    /*
     * Constructors
     */

    constructor(context : Context) : super(context) {
        setUpView()
    }

    /**
     * Delegates with defStyleAttr 0, so setUpView runs exactly once, in the three-argument
     * constructor.
     */
    constructor(context : Context, attrs: AttributeSet) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setUpView()
    }

    /**
     * Fires after every change, typed or set in code, so the rule colours follow each keystroke.
     */
    override fun afterTextChanged(s: Editable) {
        validate()
    }

    fun setHint(hint: CharSequence) {
        textinputLayout.hint = hint
    }

    fun setImeOptions(imeOption: Int) {
        editText.imeOptions = imeOption
    }

    /**
     * Sends the listener to the inner edit text, because key events go to the focused field rather
     * than to this container.
     */
    override fun setOnKeyListener(onKeyListener: View.OnKeyListener) {
        editText.setOnKeyListener(onKeyListener)
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    private fun setUpView() {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.layout_newpasswordtextinput, this)
        textinputLayout = findViewById(R.id.newpasswordtextinput_textinputlayout)
        editText = findViewById(R.id.newpasswordtextinput_edittext)
        passwordRuleMinCharactersTextView = findViewById<TextView>(R.id.newpasswordtextinput_rule_min_characters)
        passwordRuleUppercaseTextView = findViewById<TextView>(R.id.newpasswordtextinput_rule_uppercase)
        passwordRuleLowercaseTextView = findViewById<TextView>(R.id.newpasswordtextinput_rule_lowercase)
        passwordRuleNumberTextView = findViewById<TextView>(R.id.newpasswordtextinput_rule_number)

        // Registered last, because validate uses every view found above and the listener could
        // fire as soon as it is attached.
        editText.addTextChangedListener(this)
    }


    /**
     * Maps the validator's top-level code to label colours. 0 turns all four labels green. 1 turns
     * only the length label red. 3 asks for the individual failed rules and recolours each label.
     * Any other code shows a generic error on the layout instead of colouring labels.
     */
    fun validate(): Int {
        val code = validator.validate(editText.text.toString())
        when(code) {
            0 -> {
                passwordRuleMinCharactersTextView.setTextColor(ContextCompat.getColor(context, R.color.green))
                passwordRuleUppercaseTextView.setTextColor(ContextCompat.getColor(context, R.color.green))
                passwordRuleLowercaseTextView.setTextColor(ContextCompat.getColor(context, R.color.green))
                passwordRuleNumberTextView.setTextColor(ContextCompat.getColor(context, R.color.green))
            }
            // Only the length label changes here; the other three keep whatever colour the
            // previous call gave them.
            1 -> {
                passwordRuleMinCharactersTextView.setTextColor(ContextCompat.getColor(context, R.color.red))
            }
            // For example, sub codes [1001, 1003] make the uppercase and number labels red and the
            // length and lowercase labels green.
            3 -> {
                // Each failed rule is reported by its own sub code
                val incorrectFormatSubCodes = validator.getIncorrectFormatCodes(editText.text.toString())
                if(incorrectFormatSubCodes.contains(1)){
                    passwordRuleMinCharactersTextView.setTextColor(ContextCompat.getColor(context, R.color.red))
                } else {
                    passwordRuleMinCharactersTextView.setTextColor(ContextCompat.getColor(context, R.color.green))
                }
                if(incorrectFormatSubCodes.contains(1001)){
                    passwordRuleUppercaseTextView.setTextColor(ContextCompat.getColor(context, R.color.red))
                } else {
                    passwordRuleUppercaseTextView.setTextColor(ContextCompat.getColor(context, R.color.green))
                }
                if(incorrectFormatSubCodes.contains(1002)){
                    passwordRuleLowercaseTextView.setTextColor(ContextCompat.getColor(context, R.color.red))
                } else {
                    passwordRuleLowercaseTextView.setTextColor(ContextCompat.getColor(context, R.color.green))
                }
                if(incorrectFormatSubCodes.contains(1003)){
                    passwordRuleNumberTextView.setTextColor(ContextCompat.getColor(context, R.color.red))
                } else {
                    passwordRuleNumberTextView.setTextColor(ContextCompat.getColor(context, R.color.green))
                }
            }
            else -> {
                // The generic title and message are joined with a single space into one error
                // line.
                textinputLayout.error = resources.getString(R.string.shared_error_generic_title) + " " + resources.getString(R.string.shared_error_generic_message)
            }
        }

        return code
    }
}
