/*
 * A dashboard row that inflates its own layout, showing a title, a button and a horizontal strip
 * of merchant cards drawn by a MerchantsListAdapter. DashboardAdapter creates it, wraps it in
 * ViewHolder and calls update with each new merchant list. Tapping either the panel or its button
 * opens ShopActivity, sharing the title, toolbar and system bars in the transition.
 */
package com.valtavio.consumer.features.dashboard.views

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtavio.consumer.R
import com.valtavio.consumer.features.merchants.models.Merchant
import com.valtavio.consumer.features.merchants.views.MerchantsListAdapter
import com.valtavio.consumer.features.merchants.views.ShopActivity
import com.valtavio.consumer.features.shared.SharedElementTransitionHelper

/**
 * Custom view for displaying a horizontal panel of merchants
 */
class MerchantsPanelView(context: Context) : ConstraintLayout(context), View.OnClickListener {

    // Views
    val titleTextView: TextView

    // Adapter
    val merchantsPanelAdapter = MerchantsListAdapter(MerchantsListAdapter.MERCHANT_VIEW_TYPE_CARD, false)

    init {

        // Inflate view
        LayoutInflater.from(context).inflate(R.layout.dashboard_merchants_panel, this, true)

        // Setup view
        setLayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        // Initialize all views
        titleTextView = findViewById(R.id.title)
        val button = findViewById<Button>(R.id.button)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerview)

        // Setup recyclerview
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL)
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = merchantsPanelAdapter

        // Add onclick listener
        setOnClickListener(this)
        button.setOnClickListener(this)

    }

    fun update(merchants: List<Merchant>) {
        merchantsPanelAdapter.setMerchants(merchants)
        // Refreshes the whole strip, because the adapter is not told which merchants changed.
        merchantsPanelAdapter.notifyDataSetChanged()
    }

    /**
     * The clicked view is ignored, so the panel and its button behave the same. The context must
     * be an Activity for the casts below to succeed.
     */
    override fun onClick(view: View?) {
        // Custom transition
        val intent = ShopActivity.newIntent(context)
        val pairs = arrayListOf<Pair<View, String>>()
        // The title is paired with the transition_title string as its transition name, which the
        // opened screen must match for the shared transition.
        pairs.add(Pair<View, String>(titleTextView, resources.getString(R.string.transition_title)))
        pairs.add(SharedElementTransitionHelper.findMainToolbar(context as Activity))
        pairs.addAll(SharedElementTransitionHelper.findStatusAndNavBars(context as Activity))
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(context as Activity, *pairs.toTypedArray())
        context.startActivity(intent, options.toBundle())
    }

    class ViewHolder(val merchantsPanelView: MerchantsPanelView) : RecyclerView.ViewHolder(merchantsPanelView)
}
