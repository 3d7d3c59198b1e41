/*
 * Shows one merchant group's gift cards as a horizontal pager, with a footer giving the visible
 * card's position and balance, and menu actions to delete or print that card. onCreate adds three
 * views to the containers from DynamicActivity: instructions on top, the RecyclerView in the
 * middle and the footer at the bottom. It then passes the merchant group guid from the intent to
 * the view model and observes its merchantGroup and giftCards data. Each giftCards update refills
 * the adapter and positions the pager, and the scroll listener keeps the footer in step with
 * whichever card is snapped into view. The menu, the check-balance button and delete all act on
 * the card found through getCurrentGiftCardView.
 */
package com.valtavio.consumer.features.giftcards.views

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.valtavio.consumer.R
import com.valtavio.consumer.features.giftcards.models.GiftCard
import com.valtavio.consumer.features.giftcards.viewmodels.GiftCardDetailsViewModel
import com.valtavio.consumer.features.shared.DynamicActivity
import com.valtavio.consumer.networking.NetworkStatus
import com.valtavio.consumer.utilities.UiUtils
import com.valtavio.consumer.utilities.Utils

/**
 * Implements View.OnClickListener so the footer's check-balance button can use the activity itself
 * as its listener.
 */
class GiftCardDetailsActivity : DynamicActivity(), View.OnClickListener {

    lateinit var giftCardDetailsViewModel: GiftCardDetailsViewModel
    /**
     * Guid of the card to open on. It is read from the intent in onCreate and consumed by the
     * giftCards observer.
     */
    var startingGiftCardGuid: String? = null
    lateinit var recyclerView: RecyclerView
    lateinit var instructionsTextView: TextView
    lateinit var giftCardsAdapter: GiftCardsAdapter
    lateinit var pageTextView: TextView
    lateinit var balanceTextView: TextView
    lateinit var checkBalanceButton: Button
    lateinit var checkBalanceUnavailableTextView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The view model is scoped to this activity, so it survives configuration changes while
        // the views below are rebuilt on each onCreate.
        this.giftCardDetailsViewModel = ViewModelProviders.of(this).get(GiftCardDetailsViewModel::class.java)

        // Runs before the add* calls, which add their views to topContainer, mainContainer and
        // bottomContainer and assert those with !!.
        setContentView(R.layout.shared_dynamic_content_activity_secondary_toolbar)

        if (savedInstanceState == null) {

            addInstructionsView()
            addGiftCardViews()
            addFooterView()
        } else {
            addInstructionsView()
            addGiftCardViews()
            addFooterView()
        }

        // If the extra is absent, the view model is never given a merchant group guid.
        val merchantGroupGuid = intent.extras?.getString(ARG_KEY_MERCHANT_GROUP_GUID)
        merchantGroupGuid?.let {
            giftCardDetailsViewModel.setMerchantGroupGuid(it)
        }
        // May be null when the caller passed no card, in which case the observer below starts at
        // index 0.
        startingGiftCardGuid = intent.extras?.getString(ARG_KEY_GIFT_CARD_GUID)

        // The resource itself is unused. Each update only forces onPrepareOptionsMenu to run
        // again, so the print item reflects the latest merchant group state.
        giftCardDetailsViewModel.merchantGroup.observe(this, Observer { resource ->
            invalidateOptionsMenu()
        })

        // A null resource or null data becomes an empty list, which finishes the activity below.
        giftCardDetailsViewModel.giftCards.observe(this, Observer { resource ->
            val giftCards = resource?.data ?: listOf()

            giftCardsAdapter.updateGiftCards(giftCards)

            if (giftCards.isNotEmpty()) {
                // Example: with three cards and startingGiftCardGuid matching the second,
                // indexOfFirst gives 1. The footer then reads page 2 of 3 and the list scrolls to
                // position 1.
                val currentIndex = if (startingGiftCardGuid != null) {
                    giftCards.indexOfFirst { it.guid == startingGiftCardGuid }
                } else {
                    0
                }
                // A result of -1 means no card has the requested guid, so the screen closes.
                if (currentIndex != -1) {
                    pageTextView.text = resources.getString(R.string.gift_card_details_card_number, currentIndex + 1, giftCardsAdapter.itemCount)
                    val currentGiftCard = giftCardsAdapter.getItem(currentIndex)
                    balanceTextView.text = resources.getString(R.string.gift_card_details_balance, UiUtils.formatDollarAmount(currentGiftCard.balance), UiUtils.formatDateTimeForDate(currentGiftCard.balanceDate, false))
                    recyclerView.scrollToPosition(currentIndex)
                } else {
                    finish()
                }
            } else {
                // With no cards there is nothing to page through, so the activity finishes.
                finish()
            }

            // Cleared after every emission, so later updates fall back to index 0 and scroll to
            // the first card instead of the requested one.
            startingGiftCardGuid = null
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.gift_card_details, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_delete_gift_card -> {
                val alertDialogBuilder = AlertDialog.Builder(this)
                alertDialogBuilder.setMessage(R.string.gift_card_details_delete_confirm)
                // The card is looked up when the positive button is pressed, so it is the one
                // visible at that moment. If no GiftCardView is found, nothing is deleted.
                alertDialogBuilder.setPositiveButton(R.string.gift_card_details_delete_confirm_button) { dialog, which ->
                    getCurrentGiftCard()?.let { giftCardDetailsViewModel.deleteGiftCard(it.guid) }
                }
                alertDialogBuilder.setNegativeButton(R.string.gift_card_details_delete_confirm_button_negative) { dialog, which ->
                    dialog.dismiss()
                }
                val dialog = alertDialogBuilder.create()
                dialog.show()
                true
            }
            R.id.action_print_gift_card -> {
                // Prints through the WebView of the visible GiftCardView and titles the document
                // with that card's merchant group name. Nothing happens if no card view is found.
                val giftCardView = getCurrentGiftCardView()
                giftCardView?.let {
                    Utils.printWebview(
                            this,
                            it.webView,
                            getString(R.string.gift_card_details_print_document_title, it.getData().merchantGroupName)
                    )
                }
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // When the condition fails, the item is made invisible by clearing its icon and title and
        // is disabled. Because invalidateOptionsMenu runs on every merchantGroup update, this
        // check is repeated once loading finishes.
        menu.findItem(R.id.action_print_gift_card)?.let { printMenuItem ->
            // Printing is only offered for merchant groups with aggregator id 4
            if (giftCardDetailsViewModel.merchantGroup.value?.status == NetworkStatus.SUCCESS && giftCardDetailsViewModel.merchantGroup.value?.data?.aggregatorId == 4) {
            } else {
                printMenuItem.icon = null
                printMenuItem.title = null
                printMenuItem.isEnabled = false
            }

        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()

        // Sends a screen event with the merchant group guid attached at the dimension index read
        // from resources. The guid may still be null if none was set.
        sendScreen(
                getString(R.string.ga_screen_gift_card_details),
                resources.getInteger(R.integer.ga_dimension_index_merchant_group_guid),
                giftCardDetailsViewModel.merchantGroupGuid.value
        )
    }

    fun addInstructionsView() {
        // Created in code with the default text view style and a generated id. No text is set on
        // it here.
        instructionsTextView = TextView(this, null, android.R.attr.textViewStyle)
        instructionsTextView.id = View.generateViewId()

        val marginLayoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            marginStart = resources.getDimensionPixelSize(R.dimen.screen_horizontal_padding)
            topMargin = resources.getDimensionPixelSize(R.dimen.screen_vertical_padding)
            marginEnd = resources.getDimensionPixelSize(R.dimen.screen_horizontal_padding)
            bottomMargin = resources.getDimensionPixelSize(R.dimen.medium)
        }

        instructionsTextView.layoutParams = marginLayoutParams

        topContainer!!.addView(instructionsTextView)
    }

    fun addGiftCardViews() {
        // Inflated against mainContainer so it gets matching layout params, but not attached; it
        // is added explicitly at the end of this method.
        recyclerView = LayoutInflater.from(this).inflate(R.layout.layout_recyclerview_horizontal, mainContainer, false) as RecyclerView
        recyclerView.setHasFixedSize(true)

        val layoutManager = LinearLayoutManager(this).apply {
            orientation = RecyclerView.HORIZONTAL
        }
        recyclerView.layoutManager = layoutManager

        // PagerSnapHelper makes every fling settle on a single card, so the first visible position
        // identifies the card in view.
        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(recyclerView)

        // Starts empty; the giftCards observer fills it.
        giftCardsAdapter = GiftCardsAdapter(listOf())
        recyclerView.adapter = giftCardsAdapter

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // The footer is only refreshed once scrolling settles. Example: after snapping to
                // the third of five cards, position 2 gives page 3 of 5 and that card's balance.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val currentIndex = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                    val currentGiftCard = giftCardsAdapter.getItem(currentIndex)
                    pageTextView.text = resources.getString(R.string.gift_card_details_card_number, currentIndex + 1, giftCardsAdapter.itemCount)
                    balanceTextView.text = resources.getString(R.string.gift_card_details_balance, UiUtils.formatDollarAmount(currentGiftCard.balance), UiUtils.formatDateTimeForDate(currentGiftCard.balanceDate, false))
                }
            }
        })

        mainContainer!!.addView(recyclerView)
    }

    fun addFooterView() {
        // Inflated against bottomContainer for its layout params and added at the end of this
        // method. checkBalanceUnavailableTextView is looked up here, but nothing in this class
        // changes it.
        val footerView = LayoutInflater.from(this).inflate(R.layout.gift_card_details_footer, bottomContainer, false)
        footerView.id = View.generateViewId()

        pageTextView = footerView.findViewById(R.id.pageindicator)
        balanceTextView = footerView.findViewById(R.id.textview)
        checkBalanceButton = footerView.findViewById(R.id.button)
        checkBalanceUnavailableTextView = footerView.findViewById(R.id.textview2)

        checkBalanceButton.setOnClickListener(this)

        bottomContainer!!.addView(footerView)
    }

    fun getCurrentGiftCardView(): GiftCardView? {
        val layoutManager = recyclerView.layoutManager
        if (layoutManager is LinearLayoutManager) {
            // With the pager snap, the first visible position is the shown card. A position with
            // no laid-out view, or a view that is not a GiftCardView, yields null.
            val view = layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition())

            // Return view if it's a GiftCardView, otherwise return null
            return if (view is GiftCardView) {
                view
            } else  {
                null
            }
        } else {
            return null
        }
    }

    fun getCurrentGiftCard(): GiftCard? {
                return getCurrentGiftCardView()?.getData()
    }

    override fun onClick(view: View?) {
        // Does nothing when no card view is found. Otherwise the balance request for that card's
        // guid is handed to the view model.
        if (view == checkBalanceButton && getCurrentGiftCard() != null) {
            giftCardDetailsViewModel.getBalance(getCurrentGiftCard()!!.guid)
        }
    }

    companion object {
        const val ARG_KEY_MERCHANT_GROUP_GUID = "merchant_group_guid"
        const val ARG_KEY_GIFT_CARD_GUID = "gift_card_guid"

        @JvmStatic
        fun newIntent(context: Context, merchantGroupGuid: String, giftCardGuid: String?): Intent {
            return Intent(context, GiftCardDetailsActivity::class.java).apply {
                putExtra(ARG_KEY_MERCHANT_GROUP_GUID, merchantGroupGuid)
                putExtra(ARG_KEY_GIFT_CARD_GUID, giftCardGuid)
            }
        }
    }
}
