/*
 * Profile header row for a RecyclerView that shows the user's avatar, name, account number and
 * last four card digits. The constructor inflates the layout into itself and looks up the four
 * child views. setViewModel then binds those views to three LiveData streams of ProfileViewModel,
 * and each update rewrites only its own view. Nothing is filled in until setViewModel is called.
 * ViewHolder wraps the view so an adapter can hold it.
 */
package com.valtavio.consumer.features.profile

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.valtavio.consumer.R
import com.valtavio.consumer.networking.NetworkStatus
import com.valtavio.consumer.utilities.GlideApp
import com.valtavio.consumer.utilities.UiUtils

class ProfileHeaderView(context: Context) : ConstraintLayout(context) {

    val avatarImageView: ImageView
    val nameTextView: TextView
    val accountNumberTypeView: TextView
    val cardNumberTextView: TextView

    init {
        // RecyclerView.LayoutParams because the view is used as a RecyclerView item: full width,
        // with the height taken from its content.
        this.layoutParams =
            RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)

        val inflater = LayoutInflater.from(context)
        // attachToRoot is true, so the layout's children become children of this ConstraintLayout
        // and findViewById below can find them.
        inflater.inflate(R.layout.profile_header, this, true)
        avatarImageView = findViewById(R.id.imageview)
        nameTextView = findViewById(R.id.profile_textview_name)
        accountNumberTypeView = findViewById(R.id.profile_textview_account_number)
        cardNumberTextView = findViewById(R.id.profile_textview_card_number)
    }

    /**
     * Each call registers new observers tied to lifecycleOwner, and they stop when that owner is
     * destroyed.
     */
    fun setViewModel(profileViewModel: ProfileViewModel, lifecycleOwner: LifecycleOwner) {
        profileViewModel.currentUser.observe(
            lifecycleOwner,
            Observer {
            // Loading or error results leave the avatar and name as they were.
            if (it?.status == NetworkStatus.SUCCESS) {
                val size = UiUtils.getProfileImageWidth(context)
                val url = UiUtils.buildImageUrl(
                    size,
                    "u",
                    it!!.data!!.guid,
                    it.data!!.photoFileName
                )

                GlideApp.with(context).load(url).placeholder(R.drawable.ic_person_outline_white_24dp).into(avatarImageView)
                nameTextView.text = it.data!!.fullName
            }
        })

        profileViewModel.accountNumber.observe(
            lifecycleOwner,
            Observer {
                accountNumberTypeView.text = resources.getString(R.string.profile_account_number, it)
            })

        profileViewModel.cardNumberLastFour.observe(
            lifecycleOwner,
            Observer {
                cardNumberTextView.text = resources.getString(R.string.profile_card_number, it)
                // The card line becomes visible only once the first value arrives.
                cardNumberTextView.visibility = View.VISIBLE
            })
    }

    class ViewHolder(profileHeaderView: ProfileHeaderView) : RecyclerView.ViewHolder(profileHeaderView)
}
