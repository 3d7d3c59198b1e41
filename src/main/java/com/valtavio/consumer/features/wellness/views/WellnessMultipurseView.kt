/*
 * Shows up to two wellness purses as cards, plus a button that opens transaction history. Each
 * card has a name, a balance, an expiry date and an info text that can be expanded. update() fills
 * the top card from the first purse and the bottom card from the second, and ignores any further
 * purses. Tapping a card or its indicator toggles that card's info text and divider, and plays an
 * arrow/close animation. setWellnessAccount() must be called for the button to do anything,
 * because no click listener is set on it before that call.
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
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import com.valtavio.consumer.R
import com.valtavio.consumer.data.utils.TextUtils
import com.valtavio.consumer.features.shared.views.listrowviews.UpdatableView
import com.valtavio.consumer.features.wallet.views.TransactionHistoryActivity
import com.valtavio.consumer.features.wellness.models.WellnessAccount
import com.valtavio.consumer.features.wellness.models.WellnessPurse
import com.valtavio.consumer.utilities.LinkTouchMovementMethod
import com.valtavio.consumer.utilities.Utils

import java.text.NumberFormat
import java.util.Locale

class WellnessMultipurseView : FrameLayout, UpdatableView<Any?> {
    /**
     * Only this constructor sets layout params: full width and wrap-content height. The
     * XML-inflation constructors keep whatever params the parent supplies.
     */
    constructor(context: Context) : this(context, null) {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Always formats as US currency, whatever the device locale: a balance of 12.5 shows as
     * "$12.50".
     */
    private val currencyFormat = NumberFormat.getCurrencyInstance(Locale.US)
    /**
     * Holds the last list passed to update() and is returned by getData(). It is empty until the
     * first update.
     */
    private var wellnessPurses = listOf<WellnessPurse>()

    private val topCard: CardView
    private val topNameTextView: TextView
    private val topBalanceTextView: TextView
    private val topExpirationTextView: TextView
    private val topInfoTextView: TextView
    private val topDivider: View
    private val topExpandedIndicator: ImageView

    private val bottomCard: CardView
    private val bottomNameTextView: TextView
    private val bottomBalanceTextView: TextView
    private val bottomExpirationTextView: TextView
    private val bottomInfoTextView: TextView
    private val bottomDivider: View
    private val bottomExpandedIndicator: ImageView

    private val transactionHistoryButton: Button

    /**
     * create() can return null, so these are nullable and are started with ?.start(). Each card
     * gets its own pair, so the animation on one card does not disturb the other.
     */
    private val animateTopToClose: AnimatedVectorDrawableCompat?
    private val animateTopToArrow: AnimatedVectorDrawableCompat?
    private val animateBottomToClose: AnimatedVectorDrawableCompat?
    private val animateBottomToArrow: AnimatedVectorDrawableCompat?

    init {
        LayoutInflater.from(context).inflate(R.layout.wellness_multipurse, this, true)
        topCard = findViewById(R.id.wellness_purse_top_card)
        topNameTextView = findViewById(R.id.wellness_purse_top_name)
        topBalanceTextView = findViewById(R.id.wellness_purse_top_balance)
        topExpirationTextView = findViewById(R.id.wellness_purse_top_expiration)
        topInfoTextView = findViewById(R.id.wellness_purse_top_info)
        topDivider = findViewById(R.id.wellness_purse_top_divider)
        topExpandedIndicator = findViewById(R.id.wellness_purse_top_expanded_indicator)

        bottomCard = findViewById(R.id.wellness_purse_bottom_card)
        bottomNameTextView = findViewById(R.id.wellness_purse_bottom_name)
        bottomBalanceTextView = findViewById(R.id.wellness_purse_bottom_balance)
        bottomExpirationTextView = findViewById(R.id.wellness_purse_bottom_expiration)
        bottomInfoTextView = findViewById(R.id.wellness_purse_bottom_info)
        bottomDivider = findViewById(R.id.wellness_purse_bottom_divider)
        bottomExpandedIndicator = findViewById(R.id.wellness_purse_bottom_expanded_indicator)

        transactionHistoryButton = findViewById(R.id.wellness_purse_transactions)

        animateTopToClose = AnimatedVectorDrawableCompat.create(context, R.drawable.avd_arrow_to_close)
        animateTopToArrow = AnimatedVectorDrawableCompat.create(context, R.drawable.avd_close_to_arrow)
        animateBottomToClose = AnimatedVectorDrawableCompat.create(context, R.drawable.avd_arrow_to_close)
        animateBottomToArrow = AnimatedVectorDrawableCompat.create(context, R.drawable.avd_close_to_arrow)

        topCard.setOnClickListener { onTopPurseClick() }
        // The indicator starts with the close-to-arrow drawable, which is not started, so it shows
        // that drawable's initial frame.
        topExpandedIndicator.setImageDrawable(animateTopToArrow)
        topExpandedIndicator.setOnClickListener { onTopPurseClick() }

        bottomCard.setOnClickListener { onBottomPurseClick() }
        bottomExpandedIndicator.setImageDrawable(animateBottomToArrow)
        bottomExpandedIndicator.setOnClickListener { onBottomPurseClick() }
    }

    /**
     * The info text's visibility is the only record of whether the card is expanded, and the
     * divider follows it. The new drawable is set before it is started, so the animation that
     * plays is the one now on screen.
     */
    fun onBottomPurseClick() {
        if (bottomInfoTextView.visibility == View.VISIBLE) {
            bottomInfoTextView.visibility = View.GONE
            bottomDivider.visibility = View.GONE
            bottomExpandedIndicator.setImageDrawable(animateBottomToArrow)
            animateBottomToArrow?.start()
        } else {
            bottomInfoTextView.visibility = View.VISIBLE
            bottomDivider.visibility = View.VISIBLE
            bottomExpandedIndicator.setImageDrawable(animateBottomToClose)
            animateBottomToClose?.start()
        }

    }

    /**
     * Does the same as onBottomPurseClick for the top card, with the top card's views and
     * drawables.
     */
    fun onTopPurseClick() {
        if (topInfoTextView.visibility == View.VISIBLE) {
            topInfoTextView.visibility = View.GONE
            topDivider.visibility = View.GONE
            topExpandedIndicator.setImageDrawable(animateTopToArrow)
            animateTopToArrow?.start()
        } else {
            topInfoTextView.visibility = View.VISIBLE
            topDivider.visibility = View.VISIBLE
            topExpandedIndicator.setImageDrawable(animateTopToClose)
            animateTopToClose?.start()
        }
    }

    /**
     * This Boolean overload hides or shows the two cards and the button, but not this view itself.
     * A later update() with two or more purses makes the bottom card visible again.
     */
    fun setVisibility(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        topCard.visibility = visibility
        bottomCard.visibility = visibility
        transactionHistoryButton.visibility = visibility
    }

    /**
     * A non-null account's guid is captured in the button's listener, and each call replaces the
     * previous listener. A null account only disables the button.
     */
    fun setWellnessAccount(account: WellnessAccount?) {
        if (account != null) {
            transactionHistoryButton.setOnClickListener {
                context.startActivity(TransactionHistoryActivity.newIntent(context, account.guid))
            }
        } else {
            transactionHistoryButton.isEnabled = false
        }
    }

    /**
     * The cast is unchecked. Anything that is not a List throws here. Because of type erasure,
     * wrong element types only fail later, when update() reads an element as a WellnessPurse.
     */
    override fun update(data: Any?) {
        // noinspection unchecked
        update(data as List<WellnessPurse>)
    }

    override fun getData(): List<WellnessPurse> {
        return wellnessPurses
    }

    /**
     * The stored list is replaced even when it is empty. In that case this view itself becomes
     * GONE.
     */
    fun update(data: List<WellnessPurse>) {
        wellnessPurses = data
        // Example: with three purses, the top card shows index 0, the bottom card shows index 1,
        // and index 2 is never displayed. With one purse, the bottom card is hidden.
        if (data.isNotEmpty()) {
            visibility = View.VISIBLE
            topNameTextView.text = wellnessPurses[0].name
            topBalanceTextView.text = currencyFormat.format(wellnessPurses[0].balance)
            topExpirationTextView.text = "Expires ${wellnessPurses[0].expiration}"
            // linkifyText turns linkText inside text into a span that opens linkUrl.
            topInfoTextView.text = TextUtils.linkifyText(
                wellnessPurses[0].linkText,
                wellnessPurses[0].text, Utils.createLightClickableWebLinkSpan(context, wellnessPurses[0].linkUrl)
            )
            // Without this movement method, taps on the span in the info text would not be
            // delivered to it.
            topInfoTextView.movementMethod = LinkTouchMovementMethod.getInstance()

            if (wellnessPurses.size > 1) {
                bottomCard.visibility = View.VISIBLE
                bottomNameTextView.text = wellnessPurses[1].name
                bottomBalanceTextView.text = currencyFormat.format(wellnessPurses[1].balance)
                bottomExpirationTextView.text = "Expires ${wellnessPurses[1].expiration}"
                bottomInfoTextView.text = TextUtils.linkifyText(
                    wellnessPurses[1].linkText,
                    wellnessPurses[1].text, Utils.createLightClickableWebLinkSpan(context, wellnessPurses[1].linkUrl)
                )
                bottomInfoTextView.movementMethod = LinkTouchMovementMethod.getInstance()
            } else {
                bottomCard.visibility = GONE
            }
        } else {
            visibility = View.GONE
        }
    }

    /**
     * Wraps the view for RecyclerView adapters and exposes it as wellnessPursesView for binding.
     */
    class ViewHolder(val wellnessPursesView: WellnessMultipurseView) : RecyclerView.ViewHolder(wellnessPursesView)
}
