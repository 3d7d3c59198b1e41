/*
 * Builds a list row from an inflated layout with primary text, secondary text and an image, taking
 * its initial texts and primary text colour from XML styled attributes. The three child views are
 * public so callers can change them directly, and setSecondaryText is a shortcut for the second
 * line.
 */
package com.valtavio.consumer.features.shared.views.buttons

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.valtavio.consumer.R

open class ListRowButton @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    val primaryTextView: TextView
    val secondaryTextView: TextView
    val imageView: ImageView

    init {
        LayoutInflater.from(context).inflate(R.layout.shared_list_row, this, true)
        primaryTextView = findViewById(R.id.textview)
        secondaryTextView = findViewById(R.id.textview2)
        imageView = findViewById(R.id.imageview)

        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.ListRowButton, defStyleAttr, 0)
        try {
            (typedArray.indexCount - 1 downTo 0).forEach { i ->
                val attr = typedArray.getIndex(i)
                // Each matched value is an index into the ListRowButton styleable: 0 sets the
                // primary colour, 1 the primary text and 2 the secondary text, and any other index
                // is ignored.
                when (attr) {
                    0 -> {
                        primaryTextView.setTextColor(typedArray.getColorStateList(0))
                    }
                    1 -> primaryTextView.text = typedArray.getString(1)
                    2 -> {
                        secondaryTextView.text = typedArray.getString(2)
                    }
                }
            }
        } finally {
            // Recycling in finally returns the TypedArray even if reading an attribute throws.
            typedArray.recycle()
        }
    }

    constructor(context: Context) : this(context, null) {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun setSecondaryText(secondaryText: CharSequence) {
        secondaryTextView.text = secondaryText
    }
}
