/*
 * Renders one wellness activity as a list row: a ConstraintLayout inflated from
 * wellness_activity_item holds a check-mark image, a name and an amount. The nested ViewHolder
 * wraps one instance so WellnessActivityItemsAdapter can recycle it. Each bind goes through
 * update, which stores the activity for getData and sets every child view from it.
 */
package com.valtavio.consumer.features.wellness.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.valtavio.consumer.R
import com.valtavio.consumer.features.shared.views.listrowviews.UpdatableView
import com.valtavio.consumer.features.wellness.models.WellnessActivity
import com.valtavio.consumer.utilities.UiUtils

class WellnessActivityItemView : ConstraintLayout, UpdatableView<WellnessActivity> {
    class ViewHolder(var wellnessActivityItemView: WellnessActivityItemView) : RecyclerView.ViewHolder(wellnessActivityItemView)

    /**
     * Used when rows are built in code. It runs the three-argument constructor first, then gives
     * the row full parent width and content height. Inflation from XML goes through the
     * two-argument form and does not get these params.
     */
    constructor(context: Context) : this(context, null) {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Attaching to this view makes the inflated children its own, so the findViewById lookups
        // below only work after this call.
        LayoutInflater.from(context).inflate(R.layout.wellness_activity_item, this, true)
        checkMarkImageView = findViewById(R.id.imageview)
        nameTextView = findViewById(R.id.wellness_activity_name)
        amountTextView = findViewById(R.id.wellness_activity_amount)
    }

    private var wellnessActivity: WellnessActivity? = null
    private val checkMarkImageView: ImageView
    private val nameTextView: TextView
    private val amountTextView: TextView

    override fun getData(): WellnessActivity {
        // Throws NullPointerException if called before the first update.
        return wellnessActivity!!
    }

    override fun update(wellnessActivity: WellnessActivity) {
        this.wellnessActivity = wellnessActivity
        nameTextView.text = wellnessActivity.name

        // Both branches set the check mark's visibility and the amount's color, because a recycled
        // row otherwise keeps whatever the previous activity left. INVISIBLE rather than GONE
        // keeps the hidden check mark's space in the layout.
        if (wellnessActivity.completed) {
            checkMarkImageView.visibility = View.VISIBLE
            amountTextView.text =
                    UiUtils.formatDollarAmountToRemoveDecimalValuesIfPossible(wellnessActivity.amount)
            amountTextView.setTextColor(ContextCompat.getColor(context, R.color.green))
        } else {
            checkMarkImageView.visibility = View.INVISIBLE
            amountTextView.text =
                UiUtils.formatDollarAmountToRemoveDecimalValuesIfPossible(wellnessActivity.amount)

            amountTextView.setTextColor(
                ContextCompat.getColor(context, R.color.text_on_dark_secondary)
            )
        }
    }
}
