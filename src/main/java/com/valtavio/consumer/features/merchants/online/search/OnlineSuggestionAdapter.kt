/*
 * Shows each SuggestionResult's sGST in a row and reports taps through the listener. The list is
 * read on every bind, so the owner changes it in place and calls a notify method to refresh.
 */
package com.valtavio.consumer.features.merchants.online.search

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valtavio.consumer.R
import com.valtavio.consumer.common.extensions.inflate

class OnlineSuggestionAdapter(private val items:List<SuggestionResult> , private val listener: (SuggestionResult) -> Unit): RecyclerView.Adapter<OnlineSuggestionAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(parent.inflate(R.layout.merchant_online_list_row))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(items[position], listener)

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: SuggestionResult, listener: (SuggestionResult) -> Unit) {
            itemView.findViewById<TextView>(R.id.textview).text = item.sGST
            // The listener is set again on every bind, so a recycled row reports the item it now
            // shows.
            itemView.setOnClickListener { listener(item) }
        }
    }
}
