/*
 * Shows four rebate totals (week, month, year and lifetime to date) as rows inflated from one
 * layout. The constructors inflate the layout and look up each row once. `update` writes a
 * formatted dollar amount into every row and keeps the value for `getData`. The nested
 * `ViewHolder` lets the view sit directly in a `RecyclerView`.
 */
package com.valtavio.consumer.features.wallet.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.valtavio.consumer.R
import com.valtavio.consumer.features.shared.views.listrowviews.UpdatableView
import com.valtavio.consumer.features.shared.views.recyclerviewitems.LabeledAmountRowView
import com.valtavio.consumer.features.wallet.models.RebateTotals
import com.valtavio.consumer.utilities.UiUtils
import java.math.BigDecimal

class RebateTotalsView : ConstraintLayout, UpdatableView<RebateTotals> {

	private val weekLabeledAmountRowView: LabeledAmountRowView
	private val monthLabeledAmountRowView: LabeledAmountRowView
	private val yearLabeledAmountRowView: LabeledAmountRowView
	private val lifetimeLabeledAmountRowView: LabeledAmountRowView
	private var rebateTotals: RebateTotals? = null

	/**
	 * Precondition: `update` must already have been called with a non-null value, since the `!!`
	 * throws on null.
	 */
	override fun getData(): RebateTotals = rebateTotals!!

	/**
	 * Views built in code get no layout params from XML, so this sets full width and content
	 * height; the delegate call has already inflated the layout.
	 */
	constructor(context: Context) : this(context, null) {
		layoutParams = ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		)
	}

	@JvmOverloads
	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
		LayoutInflater.from(context).inflate(R.layout.wallet_rebate_totals, this, true)
		weekLabeledAmountRowView = findViewById(R.id.rebate_totals_week)
		monthLabeledAmountRowView = findViewById(R.id.rebate_totals_month)
		yearLabeledAmountRowView = findViewById(R.id.rebate_totals_year)
		lifetimeLabeledAmountRowView = findViewById(R.id.rebate_totals_lifetime)
	}

	override fun update(rebateTotals: RebateTotals?) {
		this.rebateTotals = rebateTotals

		// Each row falls back to `BigDecimal.ZERO`, so `update(null)` shows four zero amounts
		// while `getData` would then throw.
		weekLabeledAmountRowView.setAmount(UiUtils.formatDollarAmount(rebateTotals?.weekToDateRebates ?: BigDecimal.ZERO))
		monthLabeledAmountRowView.setAmount(UiUtils.formatDollarAmount(rebateTotals?.monthToDateRebates ?: BigDecimal.ZERO))
		yearLabeledAmountRowView.setAmount(UiUtils.formatDollarAmount(rebateTotals?.yearToDateRebates ?: BigDecimal.ZERO))
		lifetimeLabeledAmountRowView.setAmount(UiUtils.formatDollarAmount(rebateTotals?.lifetimeRebates ?: BigDecimal.ZERO))
	}

	class ViewHolder(val rebateTotalsView: RebateTotalsView) : RecyclerView.ViewHolder(rebateTotalsView)

}
