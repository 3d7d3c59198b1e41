/*
 * Shows one member's wellness summary: the name, a primary-or-dependent label, the total earned,
 * and a nested vertical list of that member's activities. The nested list is driven by a
 * WellnessActivityItemsAdapter that starts with no items and is attached in the constructor.
 * update stores the summary for getData, fills the text views and hands the summary's activities
 * to that adapter, which then redraws its rows. The ViewHolder wraps an instance for use as a
 * RecyclerView row.
 */
package com.valtavio.consumer.features.wellness.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valtavio.consumer.R
import com.valtavio.consumer.features.shared.views.listrowviews.UpdatableView
import com.valtavio.consumer.features.wellness.models.WellnessActivitiesSummary
import com.valtavio.consumer.utilities.UiUtils

class WellnessActivityView : FrameLayout, UpdatableView<WellnessActivitiesSummary> {
    class ViewHolder(
            var wellnessActivityView: WellnessActivityView
    ) : RecyclerView.ViewHolder(wellnessActivityView)

    /**
     * Instances built in code get full width and content height once the full constructor has run.
     */
    constructor(context: Context) : this(context, null) {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.wellness_activity, this, true)
        nameTextView = findViewById(R.id.wellness_activity_member_name)
        typeTextView = findViewById(R.id.wellness_activity_member_type)
        totalEarnedTextView = findViewById(R.id.wellness_activity_total_earned)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // wellnessActivityItemsAdapter already exists here even though it is declared further
        // down. Property initializers run right after the super call and before this constructor
        // body.
        recyclerView.adapter = wellnessActivityItemsAdapter
    }

    private val nameTextView: TextView
    private val typeTextView: TextView
    private val totalEarnedTextView: TextView
    private var wellnessActivitiesSummary: WellnessActivitiesSummary? = null
    private val wellnessActivityItemsAdapter = WellnessActivityItemsAdapter(emptyList())

    override fun getData(): WellnessActivitiesSummary {
        // Throws NullPointerException until update has been called once.
        return wellnessActivitiesSummary!!
    }

    override fun update(wellnessActivitiesSummary: WellnessActivitiesSummary) {
        this.wellnessActivitiesSummary = wellnessActivitiesSummary
        nameTextView.text = wellnessActivitiesSummary.name

        // For example, a summary with primary true shows R.string.wellness_activity_primary, and
        // one with primary false shows R.string.wellness_activity_dependent.
        typeTextView.text = resources.getString(
                if (wellnessActivitiesSummary.primary) R.string.wellness_activity_primary else R.string.wellness_activity_dependent)

        totalEarnedTextView.text = UiUtils.formatDollarAmount(wellnessActivitiesSummary.totalEarned)
        // The nested adapter replaces its list and calls notifyDataSetChanged, so all activity
        // rows rebind on every update.
        wellnessActivityItemsAdapter.updateData(wellnessActivitiesSummary.activities)
    }
}
