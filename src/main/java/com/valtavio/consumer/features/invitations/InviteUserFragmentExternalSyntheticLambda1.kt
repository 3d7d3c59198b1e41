/*
 * Dismisses the dialog on any button click and does nothing else, for buttons that only need to
 * close it. The companion keeps two shared instances, built with classId 0 and classId 1.
 */
package com.valtavio.consumer.features.invitations

import android.content.DialogInterface

/**
 * Dialog click listener that only dismisses the dialog.
 */
class InviteUserFragmentExternalSyntheticLambda1(@JvmField val classId: Int) : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
    }

    companion object {
        @JvmField
        val INSTANCE = InviteUserFragmentExternalSyntheticLambda1(0)

        @JvmField
        val TRANSFER_INSTANCE = InviteUserFragmentExternalSyntheticLambda1(1)
    }
}
