/*
 * A compact list card that shows an account's name and balance and, when the account has a target,
 * a funded graph. The init block inflates the small layout into this FrameLayout, binds three
 * views and makes the card handle its own taps. update stores the account and fills the views, and
 * a tap opens the details screen for that account's guid. Unlike the full card, it sets no layout
 * params of its own.
 */
package com.valtavio.consumer.features.accounts.views.recyclerviewitems

import android.content.Context
import android.view.LayoutInflater
import android.view.View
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

class SmallAccountCardView(context: Context) : FrameLayout(context), UpdatableView<Account>, View.OnClickListener {
    // UI Controls
    val nameTextView: TextView
    val balanceTextView: TextView
    val accountFundedGraphView: AccountFundedGraphView
    private var account: Account? = null
    /**
     * Returns a new empty Account until update has bound one.
     */
    override fun getData(): Account = if (account != null) account!! else Account()

    override fun update(account: Account) {
        this.account = account
        nameTextView.text = account.name
        balanceTextView.text = UiUtils.formatDollarAmount(account.balance)
        // With no target, the graph is hidden with INVISIBLE, so its space stays reserved.
        if (account.targetAmount == BigDecimal.ZERO) {
            accountFundedGraphView.visibility = INVISIBLE
        } else {
            accountFundedGraphView.visibility = VISIBLE
            // A zero balance draws the graph at 0 and does not read percentFunded.
            if (account.balance == BigDecimal.ZERO) {
                accountFundedGraphView.update(0)
            } else {
                accountFundedGraphView.update(account.percentFunded)
            }
        }
    }

    override fun onClick(view: View?) {
        // This requires a prior update call, because account starts as null.
        val id = account!!.guid
        context.startActivity(SavingsAccountDetailsActivity.newIntent(context, id))
    }

    class ViewHolder(val smallAccountCardView: SmallAccountCardView) : RecyclerView.ViewHolder(smallAccountCardView)

    init {
        val inflater = LayoutInflater.from(getContext())
        /**
         * The layout is attached to this FrameLayout, so the findViewById calls below search the
         * inflated children.
         */
        inflater.inflate(R.layout.account_card_small, this, true)
        nameTextView = findViewById(R.id.title)
        balanceTextView = findViewById(R.id.textview)
        accountFundedGraphView = findViewById(R.id.account_funded_graph_view)
        setOnClickListener(this)
    }
}
