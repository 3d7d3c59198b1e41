/*
 * Shows one wellness account as a card with its expiration, balance and earned, spent and
 * potential totals, and a details section that opens and closes when the card is tapped. The
 * constructor inflates the layout, caches the child views and loads two animated indicator icons.
 * update fills in the text fields. onClick either opens the transaction history for the stored
 * account or animates the details section open or closed. The open or closed state is not kept in
 * a field: it is read from the earned label's visibility. setTransitionListener must be called
 * before the card is first tapped.
 */
package com.valtavio.consumer.features.wellness.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.AutoTransition
import androidx.transition.Transition
import androidx.transition.TransitionManager
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.valtavio.consumer.R
import com.valtavio.consumer.features.shared.views.listrowviews.UpdatableView
import com.valtavio.consumer.features.wallet.views.TransactionHistoryActivity
import com.valtavio.consumer.features.wellness.models.WellnessAccount
import com.valtavio.consumer.utilities.UiUtils
import timber.log.Timber

class WellnessAccountView : FrameLayout, UpdatableView<WellnessAccount>, View.OnClickListener {

    companion object {
        private const val TAG = "WellnessAccountView"
    }

    private val card: CardView
    private val expirationTextView: TextView
    private val balanceTextView: TextView
    private val lineView: View
    private val earnedLabelTextView: TextView
    private val earnedTextView: TextView
    private val spentLabelTextView: TextView
    private val spentTextView: TextView
    private val potentialLabelTextView: TextView
    private val potentialTextView: TextView
    private val transactionHistoryButton: Button
    private val expandedMenuIndicatorImageView: ImageView
    /**
     * Nullable because AnimatedVectorDrawableCompat.create can return null; the ?.start() calls in
     * onClick skip a missing drawable.
     */
    private val animateToClose: AnimatedVectorDrawableCompat?
    private val animateToArrow: AnimatedVectorDrawableCompat?
    private var transitionListener: Transition.TransitionListener? = null

    /**
     * Used when the view is built in code without attributes; it gives the view full width and a
     * height that wraps its content.
     */
    constructor(context: Context) : this(context, null) {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // The layout is attached to this FrameLayout, so the findViewById calls below search its
        // new children.
        LayoutInflater.from(context).inflate(R.layout.wellness_account, this, true)
        card = findViewById(R.id.wellness_account_card)
        expirationTextView = findViewById(R.id.wellness_account_expiration)
        balanceTextView = findViewById(R.id.wellness_account_balance)
        lineView = findViewById(R.id.line_horizontal)
        earnedLabelTextView = findViewById(R.id.wellness_account_earned_label)
        earnedTextView = findViewById(R.id.wellness_account_earned)
        spentLabelTextView = findViewById(R.id.wellness_account_spent_label)
        spentTextView = findViewById(R.id.wellness_account_spent)
        potentialLabelTextView = findViewById(R.id.wellness_account_potential_label)
        potentialTextView = findViewById(R.id.wellness_account_potential)
        transactionHistoryButton = findViewById(R.id.button)
        expandedMenuIndicatorImageView = findViewById(R.id.expanded_menu_indicator)
        animateToClose = AnimatedVectorDrawableCompat.create(context, R.drawable.avd_arrow_to_close)
        animateToArrow = AnimatedVectorDrawableCompat.create(context, R.drawable.avd_close_to_arrow)
        // The indicator starts with the close-to-arrow drawable, the same one that is shown after
        // the details are collapsed.
        expandedMenuIndicatorImageView.setImageDrawable(animateToArrow)

        // Both the whole view and the history button share this listener, and onClick tells them
        // apart by object identity.
        setOnClickListener(this)
        transactionHistoryButton.setOnClickListener(this)
    }

    fun setTransitionListener(transitionListener: Transition.TransitionListener) {
        this.transitionListener = transitionListener
    }

    private var wellnessAccount: WellnessAccount? = null
    override fun getData(): WellnessAccount {
        // Throws if update has not yet been given a non-null account, or if it was last given
        // null.
        return wellnessAccount!!
    }

    /**
     * Hides or shows only the inner card, not this FrameLayout; GONE also removes the card's space
     * from the layout.
     */
    fun setVisibility(visibility: Boolean) {
        card.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    /**
     * A null model clears the stored account but leaves the previously shown texts on screen.
     */
    override fun update(updateModel: WellnessAccount?) {
        wellnessAccount = updateModel

        if (wellnessAccount != null) {
            // The expiration line is left blank when the date's string form is empty; otherwise
            // the formatted date is placed into the expiration string resource.
            val expirationDateText: String = if (wellnessAccount!!.expirationDate.toString().isEmpty()) "" else resources.getString(R.string.wellness_account_expiration, UiUtils.formatDateTimeForDate(wellnessAccount!!.expirationDate, false))
            expirationTextView.text = expirationDateText
            balanceTextView.text = UiUtils.formatDollarAmount(wellnessAccount!!.balance)
            earnedTextView.text = UiUtils.formatDollarAmount(wellnessAccount!!.totalEarned)
            spentTextView.text = UiUtils.formatDollarAmount(wellnessAccount!!.totalSpent)
            potentialTextView.text = UiUtils.formatDollarAmount(wellnessAccount!!.potentialEarnings)
        }
    }

    override fun onClick(v: View?) {
        when {
            // A tap on the history button opens TransactionHistoryActivity for the account's guid,
            // and only logs an error when no account has been set yet.
            v === transactionHistoryButton -> if (wellnessAccount != null) {
                val intent = TransactionHistoryActivity.newIntent(context, wellnessAccount!!.guid)
                context.startActivity(intent)
            } else {
                Timber.e("wellnessAccount is null")
            }
            else -> {
                // The transition starts on the parent before any visibility changes, so the layout
                // change is animated across the whole parent and not just this card. The cast
                // fails if the parent is not a ViewGroup.
                val animTransition = AutoTransition()
                animTransition.addListener(transitionListener!!)
                TransitionManager.beginDelayedTransition(parent as ViewGroup, animTransition)
                // If the earned label is visible, the section counts as open and all eight detail
                // views are hidden; otherwise they are all shown.
                if (earnedLabelTextView.visibility == View.VISIBLE) {
                    lineView.visibility = View.GONE
                    earnedLabelTextView.visibility = View.GONE
                    earnedTextView.visibility = View.GONE
                    spentLabelTextView.visibility = View.GONE
                    spentTextView.visibility = View.GONE
                    potentialLabelTextView.visibility = View.GONE
                    potentialTextView.visibility = View.GONE
                    transactionHistoryButton.visibility = View.GONE

                    // The drawable is set before start() so the animation plays inside the
                    // indicator image.
                    expandedMenuIndicatorImageView.setImageDrawable(animateToArrow)
                    animateToArrow?.start()
                } else {
                    lineView.visibility = View.VISIBLE
                    earnedLabelTextView.visibility = View.VISIBLE
                    earnedTextView.visibility = View.VISIBLE
                    spentLabelTextView.visibility = View.VISIBLE
                    spentTextView.visibility = View.VISIBLE
                    potentialLabelTextView.visibility = View.VISIBLE
                    potentialTextView.visibility = View.VISIBLE
                    transactionHistoryButton.visibility = View.VISIBLE

                    expandedMenuIndicatorImageView.setImageDrawable(animateToClose)
                    animateToClose?.start()
                }
            }
        }
    }

    /**
     * Holds a WellnessAccountView so that a RecyclerView adapter can use it as a row.
     */
    class ViewHolder(var wellnessAccountView: WellnessAccountView) : RecyclerView.ViewHolder(wellnessAccountView)
}
