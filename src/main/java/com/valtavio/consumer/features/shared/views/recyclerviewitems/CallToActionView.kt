/*
 * Shows a clickable call-to-action card whose size, text and click target depend on an integer
 * type set through update. Only TYPE_NO_SAVINGS_ACCOUNTS is handled: it shrinks the inner
 * container to the small account-card size, sets its message and makes a tap open
 * CreateAccountActivity.
 */
package com.valtavio.consumer.features.shared.views.recyclerviewitems

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.valtavio.consumer.R
import com.valtavio.consumer.features.accounts.views.CreateAccountActivity

class CallToActionView(context: Context) : FrameLayout(context), View.OnClickListener {

    private val container: ConstraintLayout
    private val textView: TextView
    private var type: Int? = null


    class ViewHolder(var callToActionView: CallToActionView) : RecyclerView.ViewHolder(callToActionView)

    companion object {
        @JvmStatic
        val TYPE_NO_SAVINGS_ACCOUNTS = 1
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.shared_call_to_action, this, true)
        container = findViewById(R.id.view)
        textView = findViewById(R.id.textview)
        setOnClickListener(this)
    }

    /**
     * Before update runs, or for any other type, a tap does nothing.
     */
    override fun onClick(view: View) {
        if (type != null && type == TYPE_NO_SAVINGS_ACCOUNTS) {
           context.startActivity(CreateAccountActivity.newIntent(context))
        }
    }

    fun update(type: Int) {
        this.type = type
        if (type == TYPE_NO_SAVINGS_ACCOUNTS) {
            // The container's existing layout params are edited in place, so the container must
            // already have params from the inflated layout.
            val layoutParams = container.layoutParams
            layoutParams.width = resources.getDimensionPixelSize(R.dimen.account_card_small_width)
            layoutParams.height = resources.getDimensionPixelSize(R.dimen.account_card_small_height)
            textView.text = resources.getString(R.string.shared_call_to_action_no_savings_accounts)
        }
    }
}
