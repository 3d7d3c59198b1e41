/*
 * A full-size list card that shows an account's name, balance, allocation percentage and, when the
 * account has a target, the target amount and a funded graph. The init block inflates the layout
 * into this FrameLayout and binds the views. update then fills them and stores the account, and a
 * tap on the card uses that account's guid to open the details screen. ViewHolder wraps a card so
 * a RecyclerView adapter can reuse it.
 */
package com.valtavio.consumer.features.accounts.views.recyclerviewitems

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valtavio.consumer.R
import com.valtavio.consumer.features.accounts.models.Account
import com.valtavio.consumer.features.accounts.views.AccountFundedGraphView
import com.valtavio.consumer.features.accounts.views.SavingsAccountDetailsActivity
import com.valtavio.consumer.features.shared.views.listrowviews.UpdatableView
import com.valtavio.consumer.utilities.UiUtils
import java.math.BigDecimal

class AccountCardView(context: Context) : FrameLayout(context), UpdatableView<Account>, View.OnClickListener {
    val nameTextView: TextView
    val balanceTextView: TextView
    val targetAmountTextView: TextView
    val allocationTextView: TextView
    val accountFundedGraphView: AccountFundedGraphView
    private var account: Account? = null
    /**
     * Returns a new empty Account while no account is bound, so callers never get null.
     */
    override fun getData(): Account = if (account != null) account!! else Account()

    override fun update(account: Account) {
        // The account is stored first because onClick reads it later.
        this.account = account
        nameTextView.text = account.name
        balanceTextView.text = UiUtils.formatDollarAmount(account.balance)
        allocationTextView.text = resources.getString(R.string.account_allocation, account.allocationPercentage)
        // With no target, both target views are hidden with INVISIBLE rather than GONE, so the
        // card keeps its height.
        if (account.targetAmount == BigDecimal.ZERO) {
            targetAmountTextView.visibility = INVISIBLE
            accountFundedGraphView.visibility = INVISIBLE
        } else {
            targetAmountTextView.text = resources.getString(R.string.account_target_amount, UiUtils.formatDollarAmount(account.targetAmount))
            targetAmountTextView.visibility = VISIBLE
            accountFundedGraphView.visibility = VISIBLE
            // A zero balance draws the graph at 0 instead of reading percentFunded.
            if (account.balance == BigDecimal.ZERO) {
                accountFundedGraphView.update(0)
            } else {
                accountFundedGraphView.update(account.percentFunded)
            }
        }
    }

    override fun onClick(view: View?) {
        // This requires update to have run, because account is null until then.
        val id = account!!.guid
        context.startActivity(SavingsAccountDetailsActivity.newIntent(context, id))
    }

    class ViewHolder(val accountCardView: AccountCardView) : RecyclerView.ViewHolder(accountCardView)

    init {
        /**
         * attachToRoot is true, so the layout becomes a child of this FrameLayout.
         */
        LayoutInflater.from(getContext()).inflate(R.layout.account_card, this, true)
        /**
         * The card fills the width of its parent and is as tall as its content.
         */
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        nameTextView = findViewById(R.id.title)
        balanceTextView = findViewById(R.id.account_balance)
        targetAmountTextView = findViewById(R.id.account_target_amount)
        allocationTextView = findViewById(R.id.account_allocation)
        accountFundedGraphView = findViewById(R.id.account_funded_graph_view)
        setOnClickListener(this)
    }
}
