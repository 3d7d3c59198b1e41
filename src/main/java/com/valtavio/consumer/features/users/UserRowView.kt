/*
 * Shows one user as a list row with a rounded photo, the full name and a city/state line, and
 * hands taps to a listener. The row registers itself as its own click handler and passes the
 * stored user to whichever ClickListener was set, if any. update() must run before a tap or a
 * getData() call, since both read the user it stores.
 */
package com.valtavio.consumer.features.users

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.valtavio.consumer.R
import com.valtavio.consumer.features.shared.views.listrowviews.UpdatableView
import com.valtavio.consumer.features.users.models.User
import com.valtavio.consumer.utilities.GlideApp
import com.valtavio.consumer.utilities.UiUtils
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class UserRowView : ConstraintLayout, UpdatableView<User>, View.OnClickListener {
    private val imageView: ImageView
    private val nameTextView: TextView
    private val locationTextView: TextView

    private var clickListener: ClickListener? = null
    private var user: User?= null

    /**
     * Used when the row is built in code with no parent: after the inflating constructor runs, it
     * gives the row full width and content height.
     */
    constructor(context: Context) : this(context, null) {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        // Passing this with true makes the inflated layout the row's children, so the findViewById
        // calls below can find the three views.
        LayoutInflater.from(context).inflate(R.layout.user_row_view, this, true)
        setBackgroundResource(R.drawable.background_light_clickable)

        imageView = findViewById(R.id.imageview)
        nameTextView = findViewById(R.id.textview)
        locationTextView = findViewById(R.id.textview2)

        setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        clickListener?.onClick(user!!)
    }

    override fun getData(): User {
        return user!!
    }

    override fun update(user: User) {
        this.user = user

        // The image URL is built for the large list-row width from the user's guid and photo file
        // name. Until it loads, the person outline icon shows, and the image is center-cropped
        // before its corners are rounded.
        val imageUrl = UiUtils.buildImageUrl(UiUtils.getListRowImageLargeWidth(context), "u", user.guid, user.photoFileName)
        GlideApp.with(context).load(imageUrl)
                .placeholder(R.drawable.ic_person_outline_black_24dp)
                .transforms(CenterCrop(), RoundedCornersTransformation(resources.getDimensionPixelSize(R.dimen.list_row_image_radius), 0))
                .into(imageView)
        nameTextView.text = user.fullName
        locationTextView.text = UiUtils.formatAddress(null, user.city, user.stateAbbreviation, null)
    }

    fun setOnUserClickListener(clickListener: ClickListener) {
        this.clickListener = clickListener
    }

    interface ClickListener {
        fun onClick(user: User)
    }

    class ViewHolder(var userRowView: UserRowView) : RecyclerView.ViewHolder(userRowView)
}
