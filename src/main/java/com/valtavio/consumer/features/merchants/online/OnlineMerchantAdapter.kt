/*
 * Shows a fixed list of merchants in a RecyclerView, one MerchantRowView per row, filled by
 * calling update with the merchant at that position.
 */
package com.valtavio.consumer.features.merchants.online

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.valtavio.consumer.features.merchants.models.Merchant
import com.valtavio.consumer.features.merchants.views.MerchantRowView

class OnlineMerchantAdapter(private val merchants: List<Merchant>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int {
        return merchants.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MerchantRowView(parent.context).run {
            MerchantRowView.ViewHolder(this)
        }

    }

    /**
     * The cast holds because onCreateViewHolder only ever creates MerchantRowView.ViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MerchantRowView.ViewHolder).merchantRowView.update(merchants[position])
    }
}
