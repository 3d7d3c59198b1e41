/*
 * Implements several dialog confirm actions in one DialogInterface.OnClickListener. Each public
 * constructor stores its argument as captured together with a fixed classId, and onClick switches
 * on that id to cast captured back and run the matching action. The actions are logging out,
 * deleting a savings account, closing the forgot-password screen, deleting the current gift card,
 * forwarding to a plain function, and opening the app's store listing.
 */
package com.valtavio.consumer.features.more

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import com.valtavio.consumer.features.accounts.views.EditSavingsAccountActivity
import com.valtavio.consumer.features.authentication.ForgotPasswordFragment
import com.valtavio.consumer.features.authentication.SessionManager
import com.valtavio.consumer.features.giftcards.views.GiftCardDetailsActivity
import com.valtavio.consumer.features.shared.BaseActivity

// Shared dialog listener; classId selects which captured body runs.
class MoreFragmentLambda0 private constructor(
    private val classId: Int,
    private val captured: Any
) : DialogInterface.OnClickListener {
    /**
     * Each constructor pairs one classId with one captured type, and onClick casts captured back by
     * that id, so the two must stay matched.
     */
    constructor(context: Context) : this(0, context)
    constructor(activity: EditSavingsAccountActivity) : this(1, activity)
    constructor(fragment: ForgotPasswordFragment) : this(2, fragment)
    constructor(activity: GiftCardDetailsActivity) : this(3, activity)
    /**
     * Kotlin picks the most specific overload. An argument typed as BaseActivity therefore lands
     * here with id 5 and opens the store listing, while the same object typed as Context selects
     * id 0 and logs out.
     */
    constructor(activity: BaseActivity) : this(5, activity)
    constructor(function: (DialogInterface, Int) -> Unit) : this(4, function)

    override fun onClick(di: DialogInterface, i: Int) {
        when (classId) {
            0 -> {
                val context = captured as Context
                di.dismiss()
                SessionManager.getInstance().logout()
                (context as BaseActivity).navigateUserAfterLogout()
            }
            1 -> {
                val activity = captured as EditSavingsAccountActivity
                // The deletion is only requested here; its outcome is handled by the view model,
                // and the dialog closes right away.
                activity.editSavingsAccountViewModel.deleteAccount()
                di.dismiss()
            }
            2 -> {
                val fragment = captured as ForgotPasswordFragment
                di.dismiss()
                // This finishes the activity hosting the fragment, not just the fragment.
                fragment.requireActivity().finish()
            }
            3 -> {
                val activity = captured as GiftCardDetailsActivity
                // If there is no current gift card, nothing is deleted and the dialog stays open,
                // because dismiss sits inside the let.
                activity.getCurrentGiftCard()?.let {
                    activity.giftCardDetailsViewModel.deleteGiftCard(it.guid)
                    di.dismiss()
                }
            }
            4 -> {
                @Suppress("UNCHECKED_CAST")
                val function = captured as (DialogInterface, Int) -> Unit
                // The dialog and the button index are passed through unchanged.
                function.invoke(di, i)
            }
            else -> {
                // Reached by id 5, and by any id outside 0 to 4, though no constructor produces
                // such an id.
                val activity = captured as BaseActivity
                di.dismiss()
                val appPackageName = activity.packageName
                // The store app's market scheme is tried first. If no installed activity can
                // handle it, startActivity throws ActivityNotFoundException, and the same listing
                // opens as a web page instead.
                try {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
                } catch (anfe: ActivityNotFoundException) {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=$appPackageName")))
                }
            }
        }
    }
}
