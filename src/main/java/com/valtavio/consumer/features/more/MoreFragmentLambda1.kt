/*
 * Dialog button listener that only dismisses the dialog; both classId branches do the same thing,
 * so INSTANCE and INSTANCE2 behave identically.
 */
package com.valtavio.consumer.features.more

import android.content.DialogInterface

class MoreFragmentLambda1(
    private val classId: Int
) : DialogInterface.OnClickListener {
    companion object {
        val INSTANCE = MoreFragmentLambda1(0)
        val INSTANCE2 = MoreFragmentLambda1(1)
    }

    override fun onClick(di: DialogInterface, i: Int) {
        when (classId) {
            0 -> {
                di.dismiss()
            }
            else -> di.dismiss()
        }
    }
}
