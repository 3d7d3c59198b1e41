package com.valtavio.consumer.features.invitations

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.textfield.TextInputLayout
import com.valtavio.consumer.R
import com.valtavio.consumer.features.more.MoreFragmentExternalSyntheticLambda5
import com.valtavio.consumer.features.shared.BaseFragment
import com.valtavio.consumer.features.shared.views.loadingbutton.LoadingButton
import com.valtavio.consumer.features.shared.views.textinputs.EmailTextInput
import com.valtavio.consumer.utilities.UiUtils
import com.valtavio.consumer.utilities.validators.LengthValidator

/**
 * Fragment will manage the UI for inviting a person.
 */

class InviteUserFragment : BaseFragment(), View.OnClickListener, View.OnKeyListener {

    val firstNameValidator = LengthValidator(2, 30)
    /**
     * Same instance, not a copy. Last names get the same 2 to 30 length rule, and changing one
     * validator's limits changes both.
     */
    val lastNameValidator = firstNameValidator

    lateinit var firstNameTextInputLayout: TextInputLayout
    lateinit var lastNameTextInputLayout: TextInputLayout
    lateinit var firstNameEditText: EditText
    lateinit var lastNameEditText: EditText
    lateinit var emailTextInput: EmailTextInput
    lateinit var button: LoadingButton
    lateinit var inviteUserViewModel: InviteUserViewModel

    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        // Only key-down counts, so one Enter press submits once rather than on both down and up.
        val actionDown = event != null && event.action == KeyEvent.ACTION_DOWN
        if (actionDown) {
            if (KeyEvent.KEYCODE_ENTER == keyCode) {
                if (v != null && emailTextInput.editText == v) {
                    UiUtils.hideSoftKeyboard(v)
                    if (isAllDataValid()) {
                        inviteUserViewModel.inviteUser(createInviteFromFields())
                    }
                    // Enter from the email field is consumed even when validation fails.
                    return true
                }
            }
        }
        return false
    }

    /**
     * Collects all the necessary data from the views and compiles them into an [Invite]
     * @return [Invite] model object
     */
    fun createInviteFromFields(): Invite {
        val invite = Invite()
        invite.firstName = firstNameEditText.text.toString()
        invite.lastName = lastNameEditText.text.toString()
        // The phone number is never filled here and stays null in the invite.
        invite.email = emailTextInput.text.toString()
        return invite
    }

    /**
     * Checks to see if any errors exist with the current
     * input.
     * @return true if all data on the fragment is valid.
     */
    fun isAllDataValid(): Boolean {
        // Every validator runs with no early exit, so each invalid field shows its own error at
        // once.
        var errorCount = 0

        // A validation result of 0 means the input is valid
        if (validateFirstName() != 0) {
            errorCount++
        }
        if (validateLastName() != 0) {
            errorCount++
        }
        if (emailTextInput.validate() != 0) {
            errorCount++
        }

        return errorCount < 1
    }

    override fun onClick(v: View?) {
        // Only the inner button view counts as the submit trigger.
        if (v == button.button) {
            if (isAllDataValid()) {
                inviteUserViewModel.inviteUser(createInviteFromFields())
            }
        }
    }

    /**
     * Validates the first name and adds an error to the input layout
     * if there is an issue
     * @return 0 if input is valid, otherwise the error to be raised.
     */
    fun validateFirstName(): Int {
        val errorInt = firstNameValidator.validate(firstNameEditText.text.toString())

        // A result of 1 means too short. Any other nonzero code gets the generic title and message
        // joined by a space.
        when (errorInt) {
            // valid
            0 -> {
                firstNameTextInputLayout.error = null

            }
            // too short
            1 -> {
                firstNameTextInputLayout.error = getString(R.string.error_name_too_short)
            }
            else -> {
                firstNameTextInputLayout.error = getString(R.string.shared_error_generic_title) +
                        " " + getString(R.string.shared_error_generic_message)
            }
        }
        return errorInt
    }

    /**
     * Validates the last name and adds an error to the input layout
     * if there is an issue
     * @return 0 if input is valid, otherwise the error to be raised.
     */
    fun validateLastName(): Int {
        val errorInt = lastNameValidator.validate(lastNameEditText.text.toString())

        // Same mapping as the first name: 0 clears, 1 is too short, anything else is generic.
        when (errorInt) {
            // valid
            0 -> {
                lastNameTextInputLayout.error = null
            }
            // too short
            1 -> {
                lastNameTextInputLayout.error = getString(R.string.error_name_too_short)
            }
            else -> {
                lastNameTextInputLayout.error = getString(R.string.shared_error_generic_title) +
                        " " + getString(R.string.shared_error_generic_message)
            }
        }
        return errorInt
    }



    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Scoped to this fragment, so the view model outlives configuration changes but not
        // removal of the fragment.
        inviteUserViewModel = ViewModelProviders.of(this).get(InviteUserViewModel::class.java)
        val view = inflater.inflate(R.layout.fragment_invite_user, parent, false)
        firstNameTextInputLayout = view.findViewById(R.id.first_name_textinputlayout)
        firstNameEditText = view.findViewById(R.id.first_name_edittext)
        lastNameTextInputLayout = view.findViewById(R.id.last_name_textinputlayout)
        lastNameEditText = view.findViewById(R.id.last_name_edittext)
        emailTextInput = view.findViewById(R.id.emailtextinput_textinputlayout)
        button = view.findViewById(R.id.button)
        // Enter on the email field submits through onKey.
        emailTextInput.setImeOptions(EditorInfo.IME_ACTION_SEND)
        emailTextInput.setOnKeyListener(this)
        button.setOnClickListener(this)
        // Reflects the invite request's network status in the UI
        inviteUserViewModel.networkStatus.observe(viewLifecycleOwner, MoreFragmentExternalSyntheticLambda5(this))
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    companion object {
        @JvmStatic
        val TAG: String = InviteUserFragment::class.java.simpleName

        /**
         * Creates a new instance of [InviteUserFragment].
         * @return The newly created instance of a [InviteUserFragment]
         */
        @JvmStatic
        fun newInstance(): InviteUserFragment {
            return InviteUserFragment()
        }
    }
}
