/*
 * Renders the wallet's bank account row and reacts to taps according to the account's verification
 * status. update stores the BankAccount and draws one of four states onto the inherited primary
 * text, secondary text and image views. onClick and onLongClick read the same stored account to
 * start linking, start verification or ask to remove the account. Confirming removal calls
 * removeBank on the listener supplied at construction, which does the actual removal.
 */
package com.valtavio.consumer.features.wallet.views

import android.content.Context
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.valtavio.consumer.R
import com.valtavio.consumer.features.linkedbank.LinkBankAccountActivity
import com.valtavio.consumer.features.linkedbank.VerifyBankAccountActivity
import com.valtavio.consumer.features.linkedbank.models.BankAccount
import com.valtavio.consumer.features.shared.views.buttons.ListRowButton

class WalletBankAccountView(
    context: Context,
    val removeBankListener: RemoveBankListener
) : ListRowButton(context), View.OnClickListener, View.OnLongClickListener {
    /**
     * Holds the last value given to update and is null until then. onClick treats null as status
     * 0.
     */
    private var bankAccount: BankAccount? = null

    /**
     * Both listeners are this view itself, so taps and long presses arrive at onClick and
     * onLongClick below.
     */
    init {
        setOnClickListener(this)
        setOnLongClickListener(this)
    }

    /**
     * Verification status values:
     * 0 - not linked yet
     * 1 - pending
     * 4 - verification failed
     * any other value - linked
     */
    fun update(bankAccount: BankAccount?) {
        // Stored before branching, so the click handlers act on the same account that is drawn,
        // null included.
        this.bankAccount = bankAccount
        if (bankAccount == null) {
            showVerificationStatusNoneMessage()
            return
        }
        // Null and status 0 share the not-linked message, 1 shows pending and 4 goes to the failed
        // branch. Any other value, for example 2 or 3, is drawn as linked with the bank name.
        return when (bankAccount.verificationStatus) {
            0 -> showVerificationStatusNoneMessage()
            1 -> showVerificationStatusPendingMessage()
            4 -> showVerificationStatusFailedMessage()
            else -> showVerificationStatusValidatedMessage(bankAccount)
        }
    }

    /*
     * Show various verification status messages.
     *
     */

    /**
     * This is when the user is first starting the process.
     */
    private fun showVerificationStatusPendingMessage() {
        primaryTextView.text =
            resources.getString(R.string.wallet_bank_verification_status_pending)
        primaryTextView.setTextColor(context.getColor(R.color.color_warning))

        secondaryTextView.visibility = View.GONE

        // mutate gives this drawable its own state, so tinting it does not change other drawables
        // loaded from the same resource.
        val warningDrawable = context.getDrawable(R.drawable.ic_warning_black_24dp)!!
        warningDrawable.mutate()
        warningDrawable.setTint(context.getColor(R.color.color_warning))
        imageView.setImageDrawable(warningDrawable)
        imageView.visibility = View.VISIBLE
    }

    /**
     * This is when they get their bank account validated and linked.
     */
    private fun showVerificationStatusValidatedMessage(bankAccount: BankAccount) {
        primaryTextView.text = resources.getString(R.string.wallet_bank_account)
        primaryTextView.setTextColor(context.getColor(R.color.text_on_dark))

        // Only the linked state shows the secondary line, which holds the bank name.
        secondaryTextView.text = bankAccount.bankName
        secondaryTextView.visibility = View.VISIBLE

        imageView.visibility = View.GONE
    }

    /**
     * This is when the user just started and has not started linking their bank.
     */
    private fun showVerificationStatusNoneMessage() {
        primaryTextView.text = resources.getString(R.string.wallet_bank_verification_status_none)
        primaryTextView.setTextColor(context.getColor(R.color.color_warning))

        secondaryTextView.visibility = View.GONE

        val warningDrawable = context.getDrawable(R.drawable.ic_warning_black_24dp)!!
        warningDrawable.mutate()
        warningDrawable.setTint(context.getColor(R.color.color_warning))
        imageView.setImageDrawable(warningDrawable)
        imageView.visibility = View.VISIBLE
    }

    /**
     * We couldn't verify the values.
     */
    private fun showVerificationStatusFailedMessage() {
        primaryTextView.text = resources.getString(R.string.wallet_bank_verification_status_none)
        primaryTextView.setTextColor(context.getColor(R.color.color_warning))

        secondaryTextView.visibility = View.GONE

        val warningDrawable = context.getDrawable(R.drawable.ic_warning_black_24dp)!!
        warningDrawable.mutate()
        warningDrawable.setTint(context.getColor(R.color.color_warning))
        imageView.setImageDrawable(warningDrawable)
        imageView.visibility = View.VISIBLE
    }

    /*
     * Interface and click handling.
     */

    class ViewHolder(var walletBankAccountView: WalletBankAccountView) : RecyclerView.ViewHolder(
        walletBankAccountView
    )

    override fun onClick(v: View?) {
        /**
         * A null account counts as status 0, so a tap before any update starts linking. Status 1
         * reopens verification.
         */
        when (bankAccount?.verificationStatus ?: 0) {
            0 -> context.startActivity(
                LinkBankAccountActivity.newIntent(
                    context
                )
            )
            1 -> context.startActivity(
                VerifyBankAccountActivity.newIntent(
                    context
                )
            )
            else -> {
                // every other status offers to remove the bank account
                confirmRemoveBankAccount()
            }
        }
    }

    override fun onLongClick(v: View?): Boolean {
        // Statuses 1 to 4 open the removal dialog and consume the long press. Null, 0 or any other
        // value return false, leaving the event unconsumed.
        return when (bankAccount?.verificationStatus) {
            // Only enable long clicks when someone have started the linking process.
            1, 2, 3, 4 -> {
                confirmRemoveBankAccount()
                return true
            }
            else -> return false
        }
    }

    /**
     * The positive button calls removeBank and then dismisses. The negative button only dismisses,
     * leaving the account untouched.
     */
    private fun confirmRemoveBankAccount() {
        val builder = AlertDialog.Builder(context)
        builder.setMessage(R.string.wallet_bank_account_remove_confirm)
        builder.setPositiveButton(
            R.string.wallet_bank_account_remove_confirm_positive
        ) { dialogInterface, i ->
            removeBankListener.removeBank()
            dialogInterface.dismiss()
        }
        builder.setNegativeButton(R.string.wallet_bank_account_remove_confirm_negative)
        { dialogInterface, i ->
            dialogInterface.dismiss()
        }
        val dialog: AlertDialog = builder.create()
        dialog.show()
    }

    /**
     * Supplied through WalletAdapter's constructor and called only after the user confirms in the
     * removal dialog.
     */
    interface RemoveBankListener {

        /**
         * Remove someone's linked bank account.
         */
        fun removeBank()
    }
}
