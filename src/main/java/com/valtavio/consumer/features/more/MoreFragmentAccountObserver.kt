/*
 * Observer for the account section of the More screen, with behaviour chosen by the classId given
 * at construction. Case 0 takes a Boolean: on true it observes the wellness account with a case-3
 * instance, and on false it observes the account number with a case-2 instance and the last four
 * card digits with MoreFragmentProfileObserver case 0. Case 1 toggles the loading spinner. The
 * remaining cases write into the account and card text views of the fragment's view.
 */
package com.valtavio.consumer.features.more

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import com.valtavio.consumer.R
import com.valtavio.consumer.data.models.WellnessAccountK

class MoreFragmentAccountObserver(private val fragment: MoreFragment, private val classId: Int) :
    Observer<Any> {
    override fun onChanged(data: Any?) {
        when (classId) {
            0 -> {
                // Each case casts data to the type it expects, so the caller must pair the classId
                // with a LiveData of that type or the cast throws ClassCastException.
                data as Boolean

                if (data) {
                    fragment.moreViewModel.wellnessAccount.observe(
                        fragment.viewLifecycleOwner,
                        MoreFragmentAccountObserver(fragment, 3)
                    )
                } else {
                    // In this branch the account number and card digits come from the profile view
                    // model as two separate sources, while the true branch gets both from one
                    // WellnessAccountK.
                    fragment.profileViewModel.accountNumber.observe(
                        fragment.viewLifecycleOwner,
                        MoreFragmentAccountObserver(fragment, 2)
                    )
                    fragment.profileViewModel.cardNumberLastFour.observe(
                        fragment.viewLifecycleOwner,
                        MoreFragmentProfileObserver(fragment, 0)
                    )
                }
            }
            1 -> {
                data as Boolean

                if (data) {
                    // INVISIBLE rather than GONE keeps the spinner's space in the layout, so
                    // nearby views do not move when loading ends.
                    fragment.requireView()
                        .findViewById<ProgressBar>(R.id.profileLoading).visibility = View.VISIBLE
                } else {
                    fragment.requireView()
                        .findViewById<ProgressBar>(R.id.profileLoading).visibility = View.INVISIBLE
                }
            }
            // The cast allows null, so a null account number reaches getString without throwing.
            2 -> {
                fragment.requireView()
                    .findViewById<TextView>(R.id.profileAccountNumberTextView).text =
                    fragment.resources.getString(R.string.profile_account_number, data as String?)
            }
            else -> {
                // Every classId other than 0, 1 and 2 lands here, so any such id expects a
                // WellnessAccountK; the case-0 branch uses 3.
                data as WellnessAccountK
                fragment.requireView()
                    .findViewById<TextView>(R.id.profileAccountNumberTextView).text =
                    fragment.resources.getString(
                        R.string.profile_account_number,
                        data.proxyNumber
                    )
                // The card label is built from a literal prefix here, not from the
                // profile_card_number resource that MoreFragmentProfileObserver case 0 uses for
                // the same view.
                fragment.requireView()
                    .findViewById<TextView>(R.id.profileCardNumberTextView).text =
                    "Card #: ${data.cardNumber}"
                fragment.requireView()
                    .findViewById<TextView>(R.id.profileCardNumberTextView).visibility = View.VISIBLE
            }
        }
    }
}
