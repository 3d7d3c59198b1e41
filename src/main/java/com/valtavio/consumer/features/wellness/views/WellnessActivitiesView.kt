/*
 * Shows wellness activity summaries as a horizontal row of cards that snaps one card at a time,
 * with a page label such as "3 of 5". The constructor builds the adapter, sets up a horizontal
 * layout manager, a PagerSnapHelper and a scroll listener. After each scroll comes to rest, the
 * listener refreshes the page label. update stores the list, passes it to the adapter and
 * refreshes the label. setVisibility records a flag that setPageNumber checks, so a later refresh
 * does not show the label again while the container is hidden.
 */
package com.valtavio.consumer.features.wellness.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.valtavio.consumer.R
import com.valtavio.consumer.features.shared.views.listrowviews.UpdatableView
import com.valtavio.consumer.features.wellness.models.WellnessActivitiesSummary

class WellnessActivitiesView : ConstraintLayout, UpdatableView<List<WellnessActivitiesSummary>> {

    private val wellnessActivitiesAdapter: WellnessActivitiesAdapter
    private val recyclerView: RecyclerView
    private val pageTextView: TextView
    private var wellnessActivitiesSummaries = emptyList<WellnessActivitiesSummary>()
    private var wellnessActivitiesContainerVisibility = true

    constructor(context: Context) : this(context, null) {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // The adapter is created with the empty initial list, so it shows no items until update is
        // called.
        wellnessActivitiesAdapter = WellnessActivitiesAdapter(wellnessActivitiesSummaries)

        LayoutInflater.from(context).inflate(R.layout.wellness_activities, this, true)
        recyclerView = findViewById(R.id.recyclerview)
        pageTextView = findViewById(R.id.textview)
        val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // The manager is built as vertical and then set to horizontal; the horizontal setting is
        // the one that applies.
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = wellnessActivitiesAdapter
        // Makes each swipe settle on a single card, which keeps the first visible position in step
        // with the page number.
        PagerSnapHelper().attachToRecyclerView(recyclerView)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // The label is refreshed only once scrolling has stopped, not on every scroll
                // step.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    setPageNumber()
                }
            }
        })
    }

    private fun setPageNumber() {
        var currentPosition: Int = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        // findFirstVisibleItemPosition returns -1 (NO_POSITION) when no item is visible, so the
        // position is clamped to 0.
        if (currentPosition < 1) {
            currentPosition = 0
        }

        // Page numbers shown to the user start at 1
        currentPosition += 1
        // For example, a first visible position of 2 with 5 items gives the numbers 3 and 5 for
        // the card-number string.
        pageTextView.text = resources.getString(R.string.wellness_activities_card_number, currentPosition, wellnessActivitiesAdapter.itemCount)
        // Uses a non-short-circuit or. The label is hidden when the list is empty, for example "1
        // of 0", or when the container has been hidden.
        pageTextView.visibility = if (wellnessActivitiesSummaries.isEmpty() or !wellnessActivitiesContainerVisibility) View.GONE else View.VISIBLE
    }

    fun setVisibility(visibility: Boolean) {
        // The flag is stored so that setPageNumber, which runs after later scrolls or updates,
        // keeps the label hidden.
        wellnessActivitiesContainerVisibility = visibility
        val value = if (visibility) View.VISIBLE else View.GONE
        recyclerView.visibility = value
        pageTextView.visibility = value
    }

    override fun getData(): List<WellnessActivitiesSummary> {
        return wellnessActivitiesSummaries
    }

    override fun update(updateModel: List<WellnessActivitiesSummary>) {
        wellnessActivitiesSummaries = updateModel
        wellnessActivitiesAdapter.updateData(updateModel)
        setPageNumber()
    }

    class ViewHolder(var wellnessActivitiesView: WellnessActivitiesView) : RecyclerView.ViewHolder(wellnessActivitiesView)
}
