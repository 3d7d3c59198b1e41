/*
 * Custom toolbar view shared by the dashboard, wallet, profile and transfer screens. It inflates
 * its layout, takes a shared-element transition name and routes taps to other activities. update()
 * sets the screen type and restyles the views, and onClick and getData read that type back. The
 * start icon opens MoreActivity, the end icon opens TransferActivity and a tap on the body opens
 * WalletActivity, each through a scene transition that shares the toolbar and the system bars. On
 * the transfer screen the start icon, on the profile screen the end icon and on the wallet screen
 * the body instead finish the current activity with its reverse transition.
 */
package com.valtavio.consumer.features.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import com.valtavio.consumer.R
import com.valtavio.consumer.features.more.MoreActivity
import com.valtavio.consumer.features.shared.SharedElementTransitionHelper
import com.valtavio.consumer.features.shared.views.listrowviews.UpdatableView
import com.valtavio.consumer.features.transfer.views.TransferActivity
import com.valtavio.consumer.features.wallet.views.WalletActivity
import com.valtavio.consumer.utilities.UiUtils
import java.math.BigDecimal

class MainToolbar : ConstraintLayout, UpdatableView<Int>, View.OnClickListener {

    /**
     * Starts as TYPE_DASHBOARD. update() has no dashboard branch, so a dashboard toolbar keeps its
     * layout defaults.
     */
    private var type = TYPE_DASHBOARD

    private val pfPImageView: ImageView
    private val startImageView: ImageView
    private val titleTextView: TextView
    private val spendingAccountBalanceTextView: TextView
    private val expandImageView: ImageView
    private val endImageView: ImageView

    /**
     * Both constructors repeat the inflation and lookups because the view fields are vals, which
     * must be assigned in each constructor body.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.navigation_main_toolbar, this, true)

        // This name is also the shared-element key passed in onClick, which lets the target
        // screen's toolbar take part in the transition.
        this.transitionName = this.resources.getString(R.string.transition_toolbar_main)
        this.setBackgroundResource(R.drawable.background_clickable)
        pfPImageView = findViewById(R.id.maintoolbar_icon)
        startImageView = findViewById(R.id.maintoolbar_icon_start)
        titleTextView = findViewById(R.id.maintoolbar_title)
        spendingAccountBalanceTextView = findViewById(R.id.maintoolbar_spending_account_balance)
        expandImageView = findViewById(R.id.maintoolbar_icon_expand)
        endImageView = findViewById(R.id.maintoolbar_icon_end)
        this.setOnClickListener(this)
        this.startImageView.setOnClickListener(this)
        this.endImageView.setOnClickListener(this)
    }

    /**
     * XML inflation comes through here with defStyleAttr 0.
     */
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.navigation_main_toolbar, this, true)

        this.transitionName = this.resources.getString(R.string.transition_toolbar_main)
        this.setBackgroundResource(R.drawable.background_clickable)
        pfPImageView = findViewById(R.id.maintoolbar_icon)
        startImageView = findViewById(R.id.maintoolbar_icon_start)
        titleTextView = findViewById(R.id.maintoolbar_title)
        spendingAccountBalanceTextView = findViewById(R.id.maintoolbar_spending_account_balance)
        expandImageView = findViewById(R.id.maintoolbar_icon_expand)
        endImageView = findViewById(R.id.maintoolbar_icon_end)
        this.setOnClickListener(this)
        this.startImageView.setOnClickListener(this)
        this.endImageView.setOnClickListener(this)

    }

    /**
     * Shows the profile image in place of the title, balance and expand arrow, and removes the
     * body's tap action so the wallet cannot be opened from it.
     */
    fun hideBalance() {
        this.pfPImageView.visibility = View.VISIBLE
        this.titleTextView.visibility = View.GONE
        this.spendingAccountBalanceTextView.visibility = View.GONE
        this.expandImageView.visibility = View.GONE
        makeBackgroundUnclickable()
    }

    /**
     * Only dashboard and wallet toolbars lose the end icon here. Transfer already hides it in
     * update(), and on profile the end icon is the way back.
     */
    fun hideTransferMoney() {
        if (type == TYPE_DASHBOARD || type == TYPE_WALLET) {
            this.endImageView.visibility = View.GONE
        }
    }

    /**
     * Clears only the body's listener and swaps the ripple background for a plain colour; the
     * start and end icons keep their listeners.
     */
    fun makeBackgroundUnclickable() {
        setOnClickListener(null)
        setBackgroundResource(R.color.background)
    }

    /**
     * Every branch casts context to Activity, so the toolbar must be hosted directly in an
     * activity's context.
     */
    override fun onClick(v: View?) {
        // Clicks come only from the toolbar body and the two icons registered in the constructors.
        if (v!! == this.startImageView) {
            // update() turns the start icon into a left arrow on the transfer screen, so here it
            // closes the screen instead of opening More.
            if (type == TYPE_TRANSFER) {
                (context as Activity).finishAfterTransition()
            } else {
                val intent = MoreActivity.newIntent(context)
                // Shared elements are the toolbar under its transition name plus the bars that
                // SharedElementTransitionHelper finds in the current activity.
                val pairs = mutableListOf<Pair<View, String>>().apply {
                    add(
                        androidx.core.util.Pair(
                            this@MainToolbar,
                            resources.getString(R.string.transition_toolbar_main)
                        )
                    )
                    addAll(SharedElementTransitionHelper.findStatusAndNavBars(this@MainToolbar.context as Activity))
                }
                val activityOptions =
                    ActivityOptionsCompat.makeSceneTransitionAnimation(
                        context as Activity,
                        *pairs.toTypedArray()
                    )
                context.startActivity(intent, activityOptions.toBundle())
            }
        } else if (v == this.endImageView) {
            // On the profile screen update() shows a right arrow here, and tapping it closes More.
            if (type == TYPE_PROFILE) {
                (context as Activity).finishAfterTransition()
            } else {
                val intent = TransferActivity.newIntent(context)
                val pairs = mutableListOf<Pair<View, String>>().apply {
                    add(
                        androidx.core.util.Pair(
                            this@MainToolbar,
                            resources.getString(R.string.transition_toolbar_main)
                        )
                    )
                    addAll(SharedElementTransitionHelper.findStatusAndNavBars(this@MainToolbar.context as Activity))
                }
                val activityOptions =
                    ActivityOptionsCompat.makeSceneTransitionAnimation(
                        context as Activity,
                        *pairs.toTypedArray()
                    )
                context.startActivity(intent, activityOptions.toBundle())
            }
        } else {
            // Reached only for taps on the toolbar body, because both icons are handled above.
            if (type == TYPE_WALLET) {
                (context as Activity).finishAfterTransition()
            } else {
                val intent = WalletActivity.newIntent(this.context)
                val pairs = mutableListOf<Pair<View, String>>().apply {
                    add(
                        androidx.core.util.Pair(
                            this@MainToolbar,
                            resources.getString(R.string.transition_toolbar_main)
                        )
                    )
                    addAll(SharedElementTransitionHelper.findStatusAndNavBars(this@MainToolbar.context as Activity))
                }
                val activityOptions =
                    ActivityOptionsCompat.makeSceneTransitionAnimation(
                        this@MainToolbar.context as Activity,
                        *pairs.toTypedArray()
                    )
                this@MainToolbar.context.startActivity(intent, activityOptions.toBundle())
            }
        }
    }

    /**
     * Collapses the toolbar to a single-line title and hides the balance and the expand arrow.
     * COMPLEX_UNIT_PX is used because getDimension already returns pixels.
     */
    fun styleTitleForSingleTitle() {
        (titleTextView.layoutParams as ViewGroup.MarginLayoutParams).topMargin = 0
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_extra_large))
        spendingAccountBalanceTextView.visibility = View.GONE
        expandImageView.visibility = View.GONE
    }

    /**
     * The type is stored first so that onClick and getData see it. TYPE_DASHBOARD and unknown
     * values change nothing else, and a later call never undoes styling from an earlier one.
     */
    override fun update(toolbarType: Int) {
        type = toolbarType
        when (type) {
            TYPE_TRANSFER -> {
                makeBackgroundUnclickable()
                startImageView.setImageResource(R.drawable.main_toolbar_left_arrow_icon)
                styleTitleForSingleTitle()
                titleTextView.text = resources.getString(R.string.transfer_title)
                endImageView.visibility = View.GONE
            }
            TYPE_PROFILE -> {
                makeBackgroundUnclickable()
                startImageView.visibility = View.INVISIBLE
                styleTitleForSingleTitle()
                titleTextView.text = resources.getString(R.string.more_title)
                endImageView.setImageResource(R.drawable.main_toolbar_right_arrow_icon)
            }
            // Wallet keeps the balance layout and only flips the expand arrow to point up.
            TYPE_WALLET -> {
                expandImageView.setImageResource(
                    R.drawable.ic_expand_less_black_24dp
                )
            }
        }
    }

    /**
     * Sets only the text and leaves visibility alone, so a balance hidden by hideBalance stays
     * hidden.
     */
    fun updateBalance(balance: BigDecimal) {
        spendingAccountBalanceTextView.text = UiUtils.formatDollarAmount(balance)
    }

    override fun getData(): Int = type

    /**
     * Type values for update(); onClick and hideTransferMoney compare against them.
     */
    companion object {
        const val TAG = "MainToolbar"
        const val TYPE_DASHBOARD = 1
        const val TYPE_WALLET = 2
        const val TYPE_PROFILE = 3
        const val TYPE_TRANSFER = 4
    }
}
