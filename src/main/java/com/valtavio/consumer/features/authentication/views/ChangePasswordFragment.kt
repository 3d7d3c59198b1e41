/*
 * Shows the new-password form and drives it from the shared ChangePasswordViewModel. The status of
 * forgotPasswordGuid decides whether the form is locked, is being checked or is open. The button
 * sends the password only once the guid has been confirmed. An invalid guid clears the input and
 * shows a dialog whose buttons are handled by ChangePasswordFragmentOnClickListener. The outcome
 * of the change itself arrives through networkStatus.
 */
package com.valtavio.consumer.features.authentication.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders

import com.valtavio.consumer.R
import com.valtavio.consumer.features.authentication.viewmodels.ChangePasswordViewModel
import com.valtavio.consumer.features.shared.BaseFragment
import com.valtavio.consumer.features.shared.views.loadingbutton.LoadingButton
import com.valtavio.consumer.features.shared.views.textinputs.NewPasswordTextInput
import com.valtavio.consumer.features.terms.TermsFragmentObserver
import com.valtavio.consumer.networking.NetworkStatus

class ChangePasswordFragment : BaseFragment(), View.OnClickListener {

    lateinit var changePasswordViewModel: ChangePasswordViewModel
    lateinit var newPasswordTextInput: NewPasswordTextInput
    lateinit var button: LoadingButton

    companion object {

        @JvmStatic
        val TAG: String = "ChangePasswordFragment"

        @JvmStatic
        fun newInstance(): ChangePasswordFragment {
            return ChangePasswordFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Scoped to the activity, so this reads the guid that ChangePasswordActivity set from the
        // link.
        changePasswordViewModel =
            ViewModelProviders.of(requireActivity())[ChangePasswordViewModel::class.java]

        return inflater.inflate(
            R.layout.fragment_change_password, container, false
        ).apply {

            newPasswordTextInput = findViewById(R.id.newpasswordtextinput)
            button = findViewById(R.id.button)
            button.setOnClickListener(this@ChangePasswordFragment)

            changePasswordViewModel.forgotPasswordGuid.observe(viewLifecycleOwner, {
                // The let keeps a null status out of this branch, so the invalid dialog appears
                // only for a status other than LOADING or SUCCESS. A null status, like SUCCESS,
                // falls through to the last branch and enables the input.
                if (changePasswordViewModel.forgotPasswordGuid.value?.status.let { it != null && it != NetworkStatus.LOADING && it != NetworkStatus.SUCCESS }) {
                    // With the button disabled and the input cleared, a password can't be sent
                    // against a rejected guid.
                    button.isEnabled = false
                    newPasswordTextInput.text.clear()
                    // The positive button passes action 0 (open forgot password) and the negative
                    // button passes 1 (close the screen); the action code, not the button index,
                    // picks the outcome.
                    AlertDialog.Builder(requireActivity())
                        .setTitle(getString(R.string.change_password_invalid_title))
                        .setMessage(getString(R.string.change_password_invalid_message))
                        .setPositiveButton(
                            getString(R.string.changepassword_invalid_action),
                            ChangePasswordFragmentOnClickListener(0, this@ChangePasswordFragment)
                        )
                        .setNegativeButton(
                            getString(R.string.changepassword_outdated_cancel),
                            ChangePasswordFragmentOnClickListener(1, this@ChangePasswordFragment)
                        )
                        .setCancelable(true)
                        .show()
                } else if (changePasswordViewModel.forgotPasswordGuid.value?.status == NetworkStatus.LOADING) {
                    newPasswordTextInput.isEnabled = false
                    // The guid from the link is checked with the server while it is loading.
                    changePasswordViewModel.verifyForgotPasswordGuid()
                } else
                    newPasswordTextInput.isEnabled = true
            })

            // SUCCESS shows the success dialog, whose button finishes the activity; any other
            // status but LOADING shows the generic error toast.
            changePasswordViewModel.networkStatus
                .observe(viewLifecycleOwner, TermsFragmentObserver(this@ChangePasswordFragment))
        }
    }

    override fun onClick(v: View?) {

        // A click does nothing unless the guid status is SUCCESS, so nothing is sent while the
        // guid is being checked or after it was rejected.
        when(changePasswordViewModel.forgotPasswordGuid.value!!.status == NetworkStatus.SUCCESS) {
            true -> {
                // Only a validate() result of 0 counts as passing; any other value leaves the form
                // as it is and sends nothing.
                if(newPasswordTextInput.validate() == 0) {
                    changePasswordViewModel.changePassword(
                        newPasswordTextInput.text.toString()
                    )
                }
            }
            false -> {}
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
