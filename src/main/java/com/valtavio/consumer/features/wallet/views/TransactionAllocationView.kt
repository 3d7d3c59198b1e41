/*
 * A list row showing one transaction allocation's name and dollar amount. Inflation and view
 * lookup happen once in the constructors. `update` stores the allocation and fills both text
 * views, and `getData` returns it, or null before the first `update`.
 * `TransactionAllocationsAdapter` creates it with the one-argument constructor and binds it
 * through `update`.
 */
package com.valtavio.consumer.features.wallet.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.valtavio.consumer.R
import com.valtavio.consumer.features.shared.views.listrowviews.UpdatableView
import com.valtavio.consumer.features.wallet.models.AccountTransactionAllocation
import com.valtavio.consumer.utilities.UiUtils

class TransactionAllocationView : ConstraintLayout, UpdatableView<AccountTransactionAllocation> {

	private val descriptionTextView: TextView
	private val amountTextView: TextView
	private var allocation: AccountTransactionAllocation? = null

	/**
	 * Rows created in code, as in the adapter, have no XML layout params, so this sets full width
	 * and wrap-content height; the delegate call inflates the layout first.
	 */
	constructor(context: Context) : this(context, null) {
		layoutParams = ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		)
	}

	@JvmOverloads
	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
		LayoutInflater.from(context).inflate(R.layout.transaction_allocation, this, true)
		descriptionTextView = findViewById(R.id.transaction_allocation_textview_description)
		amountTextView = findViewById(R.id.transaction_allocation_textview_amount)
	}

	override fun getData(): AccountTransactionAllocation? {
		return allocation
	}

	/**
	 * Both texts are overwritten on every call, so a recycled row never keeps a previous
	 * allocation's values.
	 */
	override fun update(accountTransactionAllocation: AccountTransactionAllocation) {
		this.allocation = accountTransactionAllocation

		descriptionTextView.text = accountTransactionAllocation.name
		amountTextView.text = UiUtils.formatDollarAmount(accountTransactionAllocation.amount)
	}

	class ViewHolder(var transactionAllocationView: TransactionAllocationView) : RecyclerView.ViewHolder(transactionAllocationView) {
	}
}
