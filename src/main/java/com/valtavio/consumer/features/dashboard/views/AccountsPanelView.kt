/*
 * A dashboard panel that inflates its layout into itself, lists accounts in a horizontal
 * RecyclerView through its own adapter, and opens the savings accounts screen when tapped. A click
 * on either the panel or its button builds a scene transition that shares the title, the main
 * toolbar and the system bars. Callers push data through update, which replaces the adapter's list
 * and refreshes it in full.
 */
package com.valtavio.consumer.features.dashboard.views

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtavio.consumer.R
import com.valtavio.consumer.features.accounts.models.Account
import com.valtavio.consumer.features.accounts.views.SavingsAccountsActivity
import com.valtavio.consumer.features.shared.SharedElementTransitionHelper

class AccountsPanelView(context: Context) : ConstraintLayout(context), View.OnClickListener {

    /**
     * Wraps the panel so it can sit as a row in an outer RecyclerView.
     */
    class ViewHolder(var accountsPanelView: AccountsPanelView) : RecyclerView.ViewHolder(accountsPanelView)


    // region Data Members
    // ============================

    private val titleTextView: TextView
    val accountsPanelAdapter: AccountsPanelAdapter

    // ============================
    // endregion


    // region Constructors
    // ============================

    init {
        LayoutInflater.from(context).inflate(R.layout.dashboard_accounts_panel, this, true)
        // Fills the parent's width and takes its content's height.
        layoutParams = ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        titleTextView = findViewById(R.id.title)
        val button = findViewById<Button>(R.id.button)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(context).apply {
            orientation = RecyclerView.HORIZONTAL
        }
        accountsPanelAdapter = AccountsPanelAdapter()
        recyclerView.adapter = accountsPanelAdapter

        // The panel and its button share one handler, so both open the same screen.
        setOnClickListener(this)
        button.setOnClickListener(this)
    }

    // ============================
    // endregion


    // region Implements View.OnClickListener
    // ============================

    override fun onClick(v: View?) {
        val intent = SavingsAccountsActivity.newIntent(getContext())
        // The title is paired with the transition name string so that the opened screen can match
        // it to its own view carrying that name.
        val pairs = mutableListOf(Pair(titleTextView as View, resources.getString(R.string.transition_title)))
        // These casts require the panel to be built with an Activity context; any other context
        // throws ClassCastException here.
        pairs.add(SharedElementTransitionHelper.findMainToolbar(context as Activity))
        pairs.addAll(SharedElementTransitionHelper.findStatusAndNavBars(context as Activity))
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(context as Activity, *pairs.toTypedArray())
        getContext().startActivity(intent, options.toBundle())
    }

    // ============================
    // endregion


    // region Interface
    // ============================

    fun update(accounts: List<Account>) {
        accountsPanelAdapter.accounts = accounts.toMutableList()
        // Refreshes the whole list, since the new list is a copy with no diff against the old one.
        accountsPanelAdapter.notifyDataSetChanged()
    }

    // ============================
    // endregion
}
