/*
 * A clickable tile that shows one Feature's image and link text. Tapping it sends an ACTION_VIEW
 * intent for the Feature's linkUrl to whichever app handles it. update must run before a click or
 * getData, because both read the stored Feature through a non-null assertion.
 */
package com.valtavio.consumer.features.wellness.views

import android.content.Context
import android.content.Intent
import android.graphics.drawable.PictureDrawable
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valtavio.consumer.R
import com.valtavio.consumer.features.shared.models.Feature
import com.valtavio.consumer.features.shared.views.listrowviews.UpdatableView
import com.valtavio.consumer.utilities.GlideApp
import com.valtavio.consumer.utilities.UiUtils
import com.valtavio.consumer.utilities.svg.SvgSoftwareLayerSetter

class WellnessLinkView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : FrameLayout(context, attrs, defStyleAttr), UpdatableView<Feature>, View.OnClickListener {
    private val imageView: ImageView
    private val textView: TextView
    private var link: Feature? = null

    /**
     * The init block runs as part of the primary constructor, so both views and the click listener
     * exist before any secondary constructor body runs.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.wellness_link, this, true)

        imageView = findViewById(R.id.imageview)
        textView = findViewById(R.id.textview)

        this.setOnClickListener(this)

    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context) : this(context, null) {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun update(data: Feature) {
        link = data
        val src = UiUtils.buildImageUrl(data.imageUrl)
        // The image is requested as a PictureDrawable rather than a Bitmap, with
        // SvgSoftwareLayerSetter attached as the request listener. Loading into the same ImageView
        // replaces any earlier request when the view is rebound.
        GlideApp.with(context).`as`(PictureDrawable::class.java).load(src)
            .listener(SvgSoftwareLayerSetter())
            .into(imageView)

        textView.text = data.linkText
    }

    override fun getData() = link!!

    override fun onClick(view: View?) {
        // Uri.parse does not validate, so the link string is passed to the system as given.
        Intent(Intent.ACTION_VIEW, Uri.parse(link!!.linkUrl)).also {
            context.startActivity(it)
        }
    }

    class ViewHolder(var wellnessLinkView: WellnessLinkView) : RecyclerView.ViewHolder(wellnessLinkView)

}
