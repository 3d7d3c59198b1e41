/*
 * Handles dialog button clicks for several screens through one DialogInterface.OnClickListener.
 * Each constructor stores a target screen and a fixed classId, and onClick switches on that id,
 * casts target back to its type and runs that screen's action. The constructor used at creation
 * sets both fields together, so classId always matches the target's type. Most branches dismiss
 * the dialog and then finish the activity, start another one, or update the target's state.
 */
package com.valtavio.consumer.features.invitations

import android.content.DialogInterface
import com.valtavio.consumer.features.authentication.ForgotPasswordFragment
import com.valtavio.consumer.features.authentication.SessionManager
import com.valtavio.consumer.features.authentication.views.ChangePasswordFragment
import com.valtavio.consumer.features.help.ContactActivity
import com.valtavio.consumer.features.help.ContactFragment
import com.valtavio.consumer.features.linkedbank.LinkBankAccountFragment1
import com.valtavio.consumer.features.linkedcards.views.LinkCardFragment
import com.valtavio.consumer.features.registration.FinancialRegistrationActivity
import com.valtavio.consumer.features.registration.FinancialRegistrationFragment
import com.valtavio.consumer.features.registration.barcode.ScanIdActivity
import com.valtavio.consumer.features.shared.NetworkStatusUiHandlerDefault
import com.valtavio.consumer.features.shared.NetworkStatusUiHandlerLoggedIn
import com.valtavio.consumer.features.transfer.views.TransferFragment
import com.valtavio.consumer.features.users.models.User
import com.valtavio.consumer.features.wallet.views.WalletActivity
import com.valtavio.consumer.features.wallet.views.WalletBankAccountView
import com.valtavio.consumer.networking.NetworkResource

/**
 * Shared dialog click listener; [classId] selects which screen's handler runs on [target].
 */
class InviteUserFragmentExternalSyntheticLambda0 : DialogInterface.OnClickListener {
    /**
     * Each value from 0 through 9 is set by exactly one constructor, and the else branch in
     * onClick handles 9.
     */
    @JvmField
    val classId: Int
    /**
     * Held as Any so that one field can serve every screen type, and the cast in onClick depends
     * on classId matching it.
     */
    @JvmField
    val target: Any

    constructor(inviteUserFragment: InviteUserFragment) {
        this.classId = 0
        this.target = inviteUserFragment
    }

    constructor(linkBankAccountFragment1: LinkBankAccountFragment1) {
        this.classId = 3
        this.target = linkBankAccountFragment1
    }

    constructor(linkCardFragment: LinkCardFragment) {
        this.classId = 4
        this.target = linkCardFragment
    }

    constructor(changePasswordFragment: ChangePasswordFragment) {
        this.classId = 2
        this.target = changePasswordFragment
    }

    constructor(forgotPasswordFragment: ForgotPasswordFragment) {
        this.classId = 1
        this.target = forgotPasswordFragment
    }

    constructor(financialRegistrationFragment: FinancialRegistrationFragment) {
        this.classId = 5
        this.target = financialRegistrationFragment
    }

    constructor(networkStatusUiHandlerLoggedIn: NetworkStatusUiHandlerLoggedIn) {
        this.classId = 7
        this.target = networkStatusUiHandlerLoggedIn
    }

    constructor(transferFragment: TransferFragment) {
        this.classId = 8
        this.target = transferFragment
    }

    constructor(scanIdActivity: ScanIdActivity) {
        this.classId = 6
        this.target = scanIdActivity
    }

    constructor(walletBankAccountView: WalletBankAccountView) {
        this.classId = 9
        this.target = walletBankAccountView
    }

    /**
     * The pressed button index i is not read, so the same action runs for whichever button this
     * listener is attached to.
     */
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        when (this.classId) {
            0 -> {
                val inviteUserFragment = this.target as InviteUserFragment
                dialogInterface.dismiss()
                inviteUserFragment.requireActivity().finishAfterTransition()
            }
            1 -> {
                val forgotPasswordFragment = this.target as ForgotPasswordFragment
                // Opens the generic contact screen first and dismisses the dialog after it, which
                // is the reverse of the order most other branches use.
                forgotPasswordFragment.startActivity(ContactActivity.newIntent(forgotPasswordFragment.requireActivity(),
                        ContactFragment.Type.TYPE_GENERIC))
                dialogInterface.dismiss()
            }
            2 -> {
                val changePasswordFragment = this.target as ChangePasswordFragment
                dialogInterface.dismiss()
                changePasswordFragment.requireActivity().finish()
            }
            3 -> {
                val linkBankAccountFragment1 = this.target as LinkBankAccountFragment1
                dialogInterface.dismiss()
                // Both building the wallet intent and starting it go through the outer fragment
                // held by linkBankAccountFragment1, not through that object itself.
                val newIntent = WalletActivity.newIntent(linkBankAccountFragment1.outer.requireActivity())
                // FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_SINGLE_TOP
                newIntent.addFlags(603979776)
                linkBankAccountFragment1.outer.startActivity(newIntent)
            }
            4 -> {
                val linkCardFragment = this.target as LinkCardFragment
                dialogInterface.dismiss()
                // Sets result code -1 before finishing, so the activity that launched this one
                // receives that code in its result callback.
                linkCardFragment.requireActivity().setResult(-1)
                linkCardFragment.requireActivity().finish()
            }
            5 -> {
                val financialRegistrationFragment = this.target as FinancialRegistrationFragment
                // Reveals all of the fragment's views and records that the user confirmed their
                // info, both before the dialog closes.
                financialRegistrationFragment.showAllViews()
                financialRegistrationFragment.userHasConfirmedAllInfo = true
                dialogInterface.dismiss()
            }
            // Passes null to the barcode extraction and leaves the dialog open, since this branch
            // never calls dismiss.
            6 -> {
                (this.target as ScanIdActivity).extractUserDataFromBarcode(null)
            }
            7 -> {
                // Starts financial registration for the user held in the session's NetworkResource
                // and passes true with it. The dialog is not dismissed here.
                val handler: NetworkStatusUiHandlerDefault = this.target as NetworkStatusUiHandlerLoggedIn
                handler.requireActivity().startActivity(FinancialRegistrationActivity.newIntent(handler.requireActivity(),
                        (SessionManager.getInstance().user.value as NetworkResource<*>).data as User, true))
            }
            8 -> {
                val transferFragment = this.target as TransferFragment
                dialogInterface.dismiss()
                transferFragment.requireActivity().setResult(-1)
                // Plays the exit transition after setting result -1, instead of finishing at once.
                transferFragment.requireActivity().finishAfterTransition()
            }
            else -> {
                // Reached for classId 9, which only the WalletBankAccountView constructor sets.
                val walletBankAccountView = this.target as WalletBankAccountView
                // Notifies the view's removeBankListener first and then closes the dialog.
                walletBankAccountView.removeBankListener.removeBank()
                dialogInterface.dismiss()
            }
        }
    }
}
