/*
 * A ConstraintLayout row that inflates wellness_info into itself and shows one WellnessResources
 * object: a text, a horizontal strip of link views and a second text. update stores the object,
 * sets both texts and hands the links to its own WellnessLinksAdapter. getData returns the stored
 * object and needs update to have run first.
 */
package com.valtavio.consumer.features.wellness.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtavio.consumer.R
import com.valtavio.consumer.features.shared.views.listrowviews.UpdatableView
import com.valtavio.consumer.features.wellness.models.WellnessResources

class WellnessInfoView : ConstraintLayout, UpdatableView<WellnessResources> {
    private lateinit var infoTextView: TextView
    private lateinit var disclaimerTextView: TextView
    /**
     * Starts with an empty list, so the link strip shows nothing until update supplies links.
     */
    private val wellnessLinksAdapter = WellnessLinksAdapter(emptyList())
    private var wellnessResources: WellnessResources? = null

    /**
     * This chains down to the three-argument constructor, which inflates first; the full-width,
     * wrap-height params are set afterwards and only for instances built from code.
     */
    constructor(context: Context) : this(context, null) {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.wellness_info, this, true)

        infoTextView = this.findViewById(R.id.textview)
        val recyclerView = this.findViewById<RecyclerView>(R.id.recyclerview)
        disclaimerTextView = this.findViewById(R.id.textview2)
        val linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // Overrides the VERTICAL passed above, so the links scroll horizontally.
        linearLayoutManager.orientation = RecyclerView.HORIZONTAL
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = wellnessLinksAdapter

    }

    override fun update(data: WellnessResources) {
        wellnessResources = data
        // The first text view gets the disclaimer field, and textview2 gets licenseInfo.
        infoTextView.text = data.disclaimer
        wellnessLinksAdapter.updateData(data.links)
        disclaimerTextView.text = data.licenseInfo

    }

    override fun getData() = wellnessResources!!

    class ViewHolder(var wellnessInfoView: WellnessInfoView) : RecyclerView.ViewHolder(wellnessInfoView)
}
