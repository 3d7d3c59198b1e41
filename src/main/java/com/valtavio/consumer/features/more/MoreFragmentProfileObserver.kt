/*
 * Observer for the profile part of the More screen, branching on classId. Case 0 formats a
 * card-number string into the card text view and makes it visible. Any other id expects a nullable
 * NetworkResource and, only when its status is SUCCESS, loads the user's photo into the profile
 * image and sets the name.
 */
package com.valtavio.consumer.features.more

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.valtavio.consumer.R
import com.valtavio.consumer.features.users.models.User
import com.valtavio.consumer.networking.NetworkResource
import com.valtavio.consumer.networking.NetworkStatus
import com.valtavio.consumer.utilities.GlideApp
import com.valtavio.consumer.utilities.UiUtils

class MoreFragmentProfileObserver(private val fragment: MoreFragment, private val classId: Int) :
    Observer<Any> {
    override fun onChanged(data: Any?) {
        when (classId) {
            0 -> {
                // A null string is accepted and passed straight to the resource formatter.
                data as String?
                fragment.requireView().findViewById<TextView>(R.id.profileCardNumberTextView).text =
                    fragment.resources.getString(R.string.profile_card_number, data)
                fragment.requireView()
                    .findViewById<TextView>(R.id.profileCardNumberTextView).visibility =
                    View.VISIBLE
            }
            else -> {
                // Null data or any status other than SUCCESS leaves the views untouched, because
                // the else branch is empty.
                data as NetworkResource<*>?
                when (data?.status) {
                    NetworkStatus.SUCCESS -> {
                        // The image URL is built from this measured width, the literal "u", and
                        // the user's guid and photo file name.
                        val profileImageWidth = UiUtils.getProfileImageWidth(fragment.context)
                        val imageFileName = UiUtils.buildImageUrl(
                            profileImageWidth,
                            "u",
                            (data!!.data as User).guid,
                            (data.data as User).photoFileName
                        )

                        // Glide shows the placeholder icon while the image loads and binds the
                        // result into the profileImage view.
                        GlideApp.with(fragment.requireContext())
                            .load(imageFileName)
                            .placeholder(R.drawable.ic_person_outline_white_24dp)
                            .into(fragment.requireView().findViewById<ImageView>(R.id.profileImage))

                        // The cast of data.data to User above throws if a SUCCESS resource carries
                        // any other type.
                        fragment.requireView()
                            .findViewById<TextView>(R.id.profileNameTextView).text =
                            data.data.fullName
                    }
                    else -> {}
                }
            }
        }
    }
}
