/*
 * Holds a single progress bar whose visibility follows the boolean passed to update, and reports
 * the last flag through getData.
 */
package com.valtavio.consumer.features.shared.views.recyclerviewitems

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.valtavio.consumer.R
import com.valtavio.consumer.features.shared.views.listrowviews.UpdatableView

/**
 * View that only displays the loading progress bar.
 */
class LoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr), UpdatableView<Boolean> {

    private val progressBar: ProgressBar
    /**
     * Starts true, yet until update is first called the bar's visibility comes from the layout.
     */
    private var loading = true

    override fun getData(): Boolean {
        return loading
    }

    class ViewHolder(var loadingView: LoadingView) : RecyclerView.ViewHolder(loadingView)

    init {
        LayoutInflater.from(context).inflate(R.layout.shared_loading, this, true)
        progressBar = findViewById(R.id.progressbar)
    }

    constructor(context: Context) : this(context, null) {
        // Only views built in code get full-width, wrap-content params; views inflated from XML
        // keep those set by their parent.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun update(loading: Boolean) {
        this.loading = loading
        // INVISIBLE rather than GONE keeps the bar's space, so the row height stays the same when
        // loading stops.
        progressBar.visibility = if (this.loading) View.VISIBLE else View.INVISIBLE
    }
}
