/*
 * Builds a row with a label, an amount and a button from an inflated layout, reading initial
 * texts, a shared text colour and the button's visibility from XML styled attributes. After
 * inflation, setAmount replaces the amount text and setButtonClickListener attaches a click
 * handler to the button, or clears it when given null.
 */
package com.valtavio.consumer.features.shared.views.recyclerviewitems

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.valtavio.consumer.R

class LabeledAmountRowView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val labelTextView: TextView
    private val amountTextView: TextView
    private val button: Button

    init {
        LayoutInflater.from(context).inflate(R.layout.shared_labeled_amount_row, this, true)
        labelTextView = findViewById(R.id.textview)
        button = findViewById(R.id.button)
        amountTextView = findViewById(R.id.textview2)

        val typedArray = context.theme.obtainStyledAttributes(attrs, com.valtavio.consumer.R.styleable.LabeledAmountRowView, defStyleAttr, 0)
        try {
            (typedArray.indexCount - 1 downTo 0).forEach { i ->
                val attr = typedArray.getIndex(i)
                // Matches indices in the LabeledAmountRowView styleable: 0 colours both label and
                // amount with one ColorStateList, 1 to 3 set the label, amount and button texts,
                // and 4 sets the button's visibility.
                when (attr) {
                    0 -> {
                        val colorStateList = typedArray.getColorStateList(0)
                        labelTextView.setTextColor(colorStateList)
                        amountTextView.setTextColor(colorStateList)
                    }
                    1 -> labelTextView.text = typedArray.getString(1)
                    2 -> amountTextView.text = typedArray.getString(2)
                    3 -> button.text = typedArray.getString(3)
                    // The raw integer goes straight into visibility, so the attribute must hold a
                    // View constant such as VISIBLE (0), INVISIBLE (4) or GONE (8).
                    4 -> button.visibility = typedArray.getInt(4, View.INVISIBLE)
                }
            }
        } finally {
            typedArray.recycle()
        }
    }

    constructor(context: Context) : this(context, null) {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun setAmount(amount: CharSequence) {
        amountTextView.text = amount
    }

    fun setButtonClickListener(listener: OnClickListener?) {
        button.setOnClickListener(listener)
    }
}
