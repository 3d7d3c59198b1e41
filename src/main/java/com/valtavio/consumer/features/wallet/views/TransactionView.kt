/*
 * A clickable list row for one account transaction, showing its date, description and signed
 * amount. `update` stores the transaction, fills the texts, colors the amount and enables clicks
 * only when the transaction has allocations. `onClick` then opens `TransactionDetailsActivity`
 * with those allocations, adding a shared-element transition when the hosting context allows one.
 * The view is its own click listener, so clicks on the row go through `onClick`.
 */
package com.valtavio.consumer.features.wallet.views

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import androidx.recyclerview.widget.RecyclerView
import com.valtavio.consumer.R
import com.valtavio.consumer.features.navigation.ToolbarDelegate
import com.valtavio.consumer.features.shared.SharedElementTransitionHelper
import com.valtavio.consumer.features.shared.views.listrowviews.UpdatableView
import com.valtavio.consumer.features.wallet.TransactionDetailsActivity
import com.valtavio.consumer.features.wallet.models.AccountTransaction
import com.valtavio.consumer.features.wallet.models.AccountTransactionAllocation
import com.valtavio.consumer.utilities.UiUtils
import java.math.BigDecimal

class TransactionView : ConstraintLayout, UpdatableView<AccountTransaction>, View.OnClickListener {

	private val dateTextView: TextView
	private val descriptionTextView: TextView
	private val amountTextView: TextView
	private var transaction: AccountTransaction? = null

	/**
	 * Gives rows created in code full width and content height; the delegate call has already
	 * inflated the layout and registered the click listener.
	 */
	constructor(context: Context) : this(context, null) {
		layoutParams = ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		)
	}

	@JvmOverloads
	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
		setBackgroundResource(R.drawable.background_clickable)
		LayoutInflater.from(context).inflate(R.layout.transaction, this, true)
		dateTextView = findViewById(R.id.transaction_textview_date)
		descriptionTextView = findViewById(R.id.transaction_textview_description)
		amountTextView = findViewById(R.id.transaction_textview_amount)
		setOnClickListener(this)
	}

	override fun getData(): AccountTransaction? {
		return transaction
	}

	override fun update(theAccountTransaction: AccountTransaction) {
		this.transaction = theAccountTransaction

		dateTextView.text = theAccountTransaction.transactionDt
		descriptionTextView.text = theAccountTransaction.description
		val debitAmount: BigDecimal? = theAccountTransaction.debitAmount
		// `compareTo` is used rather than `equals` because `BigDecimal.equals` also compares
		// scale, so `0.00` would not equal `ZERO`. A non-zero debit wins over any credit: for
		// example, a debit of 12.50 shows the negative-amount string with the formatted 12.50 in
		// the negative color. Only a null or zero debit lets the credit be shown.
		if (debitAmount != null && debitAmount.compareTo(BigDecimal.ZERO) != 0) {
			amountTextView.text = resources.getString(R.string.transaction_negative_amount, UiUtils.formatDollarAmount(debitAmount.abs()))
			amountTextView.setTextColor(ContextCompat.getColor(context, R.color.transaction_negative))
		} else {
			val creditAmount: BigDecimal? = theAccountTransaction.creditAmount
			if (creditAmount != null && creditAmount.compareTo(BigDecimal.ZERO) != 0) {
				amountTextView.text = resources.getString(R.string.transaction_positive_amount, UiUtils.formatDollarAmount(creditAmount.abs()))
				amountTextView.setTextColor(ContextCompat.getColor(context, R.color.transaction_positive))
			} else {
				// When both amounts are null or zero the amount is left blank; the text color from
				// an earlier bind is not reset on this path.
				amountTextView.text = ""
			}
		}

		val allocations = theAccountTransaction.allocations
		// This runs after the constructor's `setOnClickListener`, which had made the view
		// clickable, so null or empty allocations turn clicks off here.
		isClickable = allocations != null && allocations.size > 0
	}

	class ViewHolder(var transactionView: TransactionView) : RecyclerView.ViewHolder(transactionView) {
	}

	override fun onClick(v: View) {
		// Reads the transaction stored by `update`; the `!!` throws if no transaction has been
		// bound yet.
		val allocations: ArrayList<AccountTransactionAllocation> = transaction!!.allocations
		val context = context
		// The scene transition needs an `Activity`, so both checks must pass. The status bar,
		// navigation bar and secondary toolbar are passed as shared elements so they stay in place
		// while the details screen enters. Any other context starts the activity without animation
		// options.
		if (context is ToolbarDelegate && context is Activity) {
			val sharedElements = ArrayList<Pair<View, String>>()
			sharedElements.addAll(SharedElementTransitionHelper.findStatusAndNavBars(context as Activity))
			sharedElements.add(SharedElementTransitionHelper.findSecondaryToolbar(context as Activity))
			val options = ActivityOptionsCompat.makeSceneTransitionAnimation(context as Activity, *sharedElements.toTypedArray())
			(context as Activity).startActivity(TransactionDetailsActivity.newIntent(context, allocations), options.toBundle())
		} else {
			context.startActivity(TransactionDetailsActivity.newIntent(context, allocations))
		}
	}
}
