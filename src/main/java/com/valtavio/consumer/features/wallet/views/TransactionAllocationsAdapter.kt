/*
 * Binds a fixed list of allocations to a `RecyclerView`. Each row is a new
 * `TransactionAllocationView` built from the parent's context, and `onBindViewHolder` pushes the
 * item at the position through `update`.
 */
package com.valtavio.consumer.features.wallet.views

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valtavio.consumer.features.wallet.models.AccountTransactionAllocation

class TransactionAllocationsAdapter(val allocations: List<AccountTransactionAllocation>) : RecyclerView.Adapter<TransactionAllocationView.ViewHolder>() {

	override fun getItemCount(): Int {
		return allocations.size
	}

	override fun onBindViewHolder(holder: TransactionAllocationView.ViewHolder, position: Int) {
		holder.transactionAllocationView.update(allocations[position])
	}

	/**
	 * The second argument is ignored because every row is the same kind of view.
	 */
	override fun onCreateViewHolder(parent: ViewGroup, position: Int): TransactionAllocationView.ViewHolder {
		return TransactionAllocationView.ViewHolder(TransactionAllocationView(parent.context))
	}
}
