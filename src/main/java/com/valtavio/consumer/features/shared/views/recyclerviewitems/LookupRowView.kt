/*
 * Renders one Lookup as a padded, start-aligned text row, showing its name after update and
 * returning the bound Lookup from getData.
 */
package com.valtavio.consumer.features.shared.views.recyclerviewitems

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.valtavio.consumer.R
import com.valtavio.consumer.features.shared.models.Lookup
import com.valtavio.consumer.features.shared.views.listrowviews.UpdatableView

class LookupRowView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : androidx.appcompat.widget.AppCompatTextView(context, attrs, defStyleAttr), UpdatableView<Lookup> {

    class ViewHolder(var lookupRowView: LookupRowView) : RecyclerView.ViewHolder(lookupRowView)

    private var lookup: Lookup? = null

    override fun getData(): Lookup {
        // Throws a NullPointerException if called before any update.
        return lookup!!
    }

    constructor(context: Context) : this(context, null) {
        // Kotlin runs the init block before this body, so padding and gravity are already set when
        // these full-width params are applied.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    init {
        // The horizontal padding dimension goes on the left and right and the vertical one on the
        // top and bottom.
        val horizontalPadding = resources.getDimensionPixelSize(R.dimen.screen_horizontal_padding)
        val verticalPadding = resources.getDimensionPixelSize(R.dimen.screen_vertical_padding)
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
        gravity = Gravity.START
    }

    override fun update(lookup: Lookup) {
        this.lookup = lookup
        text = lookup.name
    }
}
