/*
 * Inflates a layout holding one image and one text view, and binds a Params pair of text and
 * drawable resource into them through the UpdatableView contract, for example from a RecyclerView
 * holder. Params given at construction are applied at once; otherwise the view stays empty until
 * update is called.
 */
package com.valtavio.consumer.features.shared.views.buttons

import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.valtavio.consumer.R
import com.valtavio.consumer.features.shared.views.listrowviews.UpdatableView

class CenteredIconButton(
    context: Context,
    var params: CenteredIconButton.Params?
) : ConstraintLayout(context), UpdatableView<CenteredIconButton.Params> {

    private val imageView: ImageView
    private val textView: TextView

    override fun getData(): CenteredIconButton.Params {
        // Throws a NullPointerException if the view was built with null params and update has not
        // run yet.
        return params!!
    }

    data class Params(val string: String, val drawableResourceId: Int = 0)

    class ViewHolder(var centeredIconButton: CenteredIconButton) : RecyclerView.ViewHolder(centeredIconButton)

    init {
        LayoutInflater.from(context).inflate(R.layout.shared_centered_icon_button, this, true)
        setBackgroundResource(R.drawable.background_light_clickable)
        imageView = findViewById(R.id.imageview)
        textView = findViewById(R.id.textview)

        params?.let { update(it) }
    }

    override fun update(params: CenteredIconButton.Params) {
        this.params = params
        imageView.setImageResource(params.drawableResourceId)
        textView.text = params.string
    }
}
