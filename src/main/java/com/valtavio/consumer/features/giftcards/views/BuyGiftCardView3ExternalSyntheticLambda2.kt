package com.valtavio.consumer.features.giftcards.views

import android.content.DialogInterface
import android.graphics.Color

import androidx.appcompat.app.AlertDialog

/**
 * Colours the dialog's negative button red. It is set as the show listener because AlertDialog
 * creates its buttons only once shown. classId is not used.
 */
class BuyGiftCardView3ExternalSyntheticLambda2(
    private val alertDialog: AlertDialog,
    private val classId: Int
) : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface?) {
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.RED)
    }
}
