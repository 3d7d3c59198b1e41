/*
 * A full-width list row that shows one title centred horizontally, upper-cased and padded on every
 * side by the medium dimension. It fills the UpdatableView contract: update sets the title and
 * getData reads it back. ViewHolder wraps one such row for a RecyclerView adapter.
 */
package com.valtavio.consumer.features.shared.views.recyclerviewitems

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.valtavio.consumer.R
import com.valtavio.consumer.features.shared.views.listrowviews.UpdatableView

class TitleCenteredRowView : AppCompatTextView, UpdatableView<String> {

    class ViewHolder(var titleCenteredRowView: TitleCenteredRowView) : RecyclerView.ViewHolder(titleCenteredRowView)

    /**
     * All-caps is applied as a display transformation, so this returns the string given to update
     * in its original case.
     */
    override fun getData(): String = text.toString()

    /**
     * A row built in code has no layout params from XML, so this constructor makes it match the
     * parent's width and wrap its height. It then reaches the three-argument constructor, which
     * applies padding, gravity and caps.
     */
    constructor(context: Context) : this(context, null as AttributeSet?) { layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)}

    constructor(context : Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {

        val horizontalPadding = resources.getDimensionPixelSize(R.dimen.medium)
        val verticalPadding = resources.getDimensionPixelSize(R.dimen.medium)

        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
        gravity = Gravity.CENTER_HORIZONTAL
        isAllCaps = true
    }

    override fun update(title: String) {
        text = title
    }
}
