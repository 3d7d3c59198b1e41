/*
 * Tells DiffUtil how two merchant lists line up, so a RecyclerView adapter is sent only the rows
 * that were inserted, removed or moved.
 */
package com.valtavio.consumer.features.merchants.online

import androidx.recyclerview.widget.DiffUtil

import com.valtavio.consumer.features.merchants.models.Merchant

class MerchantsDiffUtilCallback(private val oldList: List<Merchant>, private val newList: List<Merchant>) : DiffUtil.Callback() {
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].guid == newList[newItemPosition].guid
    }

    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    /**
     * Contents always count as equal, so a merchant kept under the same guid is not rebound.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return true
    }

}
