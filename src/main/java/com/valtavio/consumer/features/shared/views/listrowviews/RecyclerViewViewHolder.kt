package com.valtavio.consumer.features.shared.views.listrowviews

import androidx.recyclerview.widget.RecyclerView

// Holds a nested list, such as a horizontal row of cards, as one item of the outer list
class RecyclerViewViewHolder(@JvmField val recyclerView: RecyclerView) : RecyclerView.ViewHolder(recyclerView)
