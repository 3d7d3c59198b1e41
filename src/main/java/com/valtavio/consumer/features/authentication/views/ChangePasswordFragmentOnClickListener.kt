/*
 * Handles the buttons of the invalid-link dialog. The action code given at construction decides
 * whether to open the forgot-password flow or just close the change-password screen.
 */
package com.valtavio.consumer.features.authentication.views

import android.content.DialogInterface

import com.valtavio.consumer.features.authentication.ForgotPasswordActivity

class ChangePasswordFragmentOnClickListener(
    val action: Int,
    val fragment: ChangePasswordFragment
) : DialogInterface.OnClickListener {

    companion object {
        const val FORGOT_PASSWORD_CLICK = 0
        const val FORGOT_PASSWORD_CANCEL_CLICK = 1
    }


    override fun onClick(dialog: DialogInterface?, which: Int) {

        when(action){
            // Action 0 dismisses the dialog, opens ForgotPasswordActivity and finishes this
            // activity, so Back doesn't return to the dead link. Any other action only dismisses
            // the dialog and finishes the activity.
            FORGOT_PASSWORD_CLICK -> {
                dialog!!.dismiss()
                fragment.startActivity(ForgotPasswordActivity.newIntent(fragment.requireActivity()))
                fragment.requireActivity().finish()
            }
            else -> {
                dialog!!.dismiss()
                fragment.requireActivity().finish()
            }
        }

    }
}
