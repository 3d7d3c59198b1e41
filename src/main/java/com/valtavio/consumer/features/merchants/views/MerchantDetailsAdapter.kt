/*
 * Backs a merchant detail RecyclerView with a fixed set of rows: a header, a map row when Google
 * Play services are available, a row of action buttons, and one payment-method row whose view type
 * is chosen from the merchant's aggregatorId and the data loaded so far. Row positions are fixed
 * at construction, and getItemCount derives the row count from them. The two updateData overloads
 * and updateReservations store new state and notify the affected rows. getItemViewType then reads
 * that state, so a null gift card or reservation list shows a loading row until data arrives. The
 * gift card views call back into this adapter to switch the payment row between buying a card and
 * listing existing cards.
 */
package com.valtavio.consumer.features.merchants.views

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.valtavio.consumer.R
import com.valtavio.consumer.analytics.AnalyticsDelegate
import com.valtavio.consumer.analytics.EmptyAnalyticsDelegate
import com.valtavio.consumer.analytics.FirebaseAnalyticsWrapper
import com.valtavio.consumer.features.giftcards.models.GiftCard
import com.valtavio.consumer.features.giftcards.viewmodels.BuyGiftCardViewModel
import com.valtavio.consumer.features.giftcards.views.BuyGiftCardView
import com.valtavio.consumer.features.giftcards.views.MerchantGiftCardsView
import com.valtavio.consumer.features.merchants.models.Merchant
import com.valtavio.consumer.features.merchants.views.headerviews.MerchantMainHeaderView
import com.valtavio.consumer.features.reservations.models.Reservation
import com.valtavio.consumer.features.shared.BaseActivity
import com.valtavio.consumer.features.shared.views.buttons.CenteredIconButton
import com.valtavio.consumer.features.shared.views.recyclerviewitems.LoadingView
import com.valtavio.consumer.features.shared.views.recyclerviewitems.RepeatedViewRow
import com.valtavio.consumer.networking.NetworkResource
import com.valtavio.consumer.utilities.UiUtils
import com.valtavio.consumer.utilities.Utils
import java.util.Locale

class MerchantDetailsAdapter(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), MerchantGiftCardsView.BuyGiftCardClickListener,
    BuyGiftCardView.ShowExistingCardsClickListener {

    /**
     * View type ids returned by getItemViewType and mapped to views in onCreateViewHolder; any id
     * not matched there falls back to a LoadingView.
     */
    companion object {
        const val VIEW_MAIN_HEADER = 0
        const val VIEW_MAP = 1
        const val VIEW_ACTION_BUTTONS = 2
        const val VIEW_GIFT_CARDS = 3
        const val VIEW_BUY_GIFT_CARD = 4
        const val VIEW_SWIPE = 5
        const val VIEW_HOTEL_INSTRUCTIONS = 6
        const val VIEW_HOTEL_RESERVATIONS = 7
        const val VIEW_LOADING = 8
    }

    /**
     * Picked once at construction from a boolean resource, so every click handler below sends
     * events through the same delegate.
     */
    private val analyticsDelegate: AnalyticsDelegate =
        when (context.resources.getBoolean(R.bool.feature_analytics)) {
            true -> FirebaseAnalyticsWrapper.instance
            false -> EmptyAnalyticsDelegate.instance
        }

    /**
     * Starts as an empty Merchant, so rows bound before the first updateData(merchant) show
     * default values.
     */
    private var merchant: Merchant = Merchant()

    /**
     * Null means not loaded yet, which makes the payment row a loading view; only
     * updateReservations replaces it.
     */
    private var reservations: List<NetworkResource<Reservation>>? = null
    private var giftCards: List<GiftCard>? = null
    /**
     * Set by the two gift card click callbacks, and forced to true when an empty gift card list
     * arrives.
     */
    private var showBuyGiftCardView: Boolean = false
    /**
     * Starts true; updateReservations overwrites it with whether the list is empty.
     */
    private var showHotelInstructionsView: Boolean = true

    /**
     * Fixed adapter positions; -1 marks an absent row, which never equals a real index, so that
     * branch in getItemViewType cannot match.
     */
    private var positionMap: Int
    private var positionActionButtons: Int
    private var positionPaymentMethod: Int

    init {
        // The map row is only shown when Google Play services are available
        if (GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
        ) {
            // With the map shown, the rows are header 0, map 1, buttons 2 and payment 3.
            positionMap = 1
            positionActionButtons = 2
            positionPaymentMethod = 3
        } else {
            // Without the map, every later row moves up one: buttons 1, payment 2.
            positionMap = -1
            positionActionButtons = 1
            positionPaymentMethod = 2
        }
    }

    /**
     * Counts the header plus each row with a non-negative position. With Play services this gives
     * 1+1+1+1 = 4; without, 1+0+1+1 = 3.
     */
    override fun getItemCount(): Int {
        var i = 1
        if (positionMap >= 0) i++
        if (positionActionButtons >= 0) i++
        if (positionPaymentMethod >= 0) i++
        return i
    }

    /**
     * Branches are tested in order against the fixed positions. For example, with aggregatorId 2
     * and giftCards still null, the payment row is VIEW_LOADING. After updateData(emptyList()) it
     * becomes VIEW_BUY_GIFT_CARD. Any unmatched index falls back to the header type.
     */
    override fun getItemViewType(i: Int): Int {
        return when (i) {
            0 -> VIEW_MAIN_HEADER
            positionMap -> VIEW_MAP
            positionActionButtons -> VIEW_ACTION_BUTTONS
            positionPaymentMethod -> {
                when (merchant.aggregatorId) {
                    // Aggregator ids 2 and 4 take the gift card path, 5 takes the reservation
                    // path, and any other id gets the swipe instructions view.
                    2, 4 -> {
                        if (giftCards == null) VIEW_LOADING
                        else if (showBuyGiftCardView) VIEW_BUY_GIFT_CARD else VIEW_GIFT_CARDS
                    }
                    5 -> {
                        if (reservations == null) VIEW_LOADING
                        else if (showHotelInstructionsView) VIEW_HOTEL_INSTRUCTIONS else VIEW_HOTEL_RESERVATIONS
                    }
                    else -> VIEW_SWIPE
                }
            }
            else -> VIEW_MAIN_HEADER
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_MAIN_HEADER -> MerchantMainHeaderView.ViewHolder(MerchantMainHeaderView(parent.context))
            VIEW_MAP -> MerchantMapHeaderView.ViewHolder(MerchantMapHeaderView(parent.context))
            VIEW_ACTION_BUTTONS -> RepeatedViewRow.ViewHolder(RepeatedViewRow<CenteredIconButton, CenteredIconButton.Params>(parent.context))
            VIEW_GIFT_CARDS -> MerchantGiftCardsView.ViewHolder(MerchantGiftCardsView(parent.context, this))
            VIEW_BUY_GIFT_CARD -> {
                val view = BuyGiftCardView(parent.context, this)
                // Requires the parent's context to be a FragmentActivity. The ViewModel is scoped
                // to that activity, so a recreated buy view gets the same instance back.
                val viewModel = ViewModelProviders.of(parent.context as FragmentActivity).get(BuyGiftCardViewModel::class.java)
                view.setViewModel(viewModel, lifecycleOwner)
                BuyGiftCardView.ViewHolder(view)
            }
            VIEW_SWIPE -> MerchantSwipeInstructionsView.ViewHolder(MerchantSwipeInstructionsView(parent.context))
            VIEW_HOTEL_INSTRUCTIONS -> MerchantHotelInstructionsView.ViewHolder(MerchantHotelInstructionsView(parent.context))
            VIEW_HOTEL_RESERVATIONS -> MerchantReservationsView.ViewHolder(MerchantReservationsView(parent.context))
            else -> LoadingView.ViewHolder(LoadingView(parent.context))
        }
    }

    /**
     * Requires the context to be a BaseActivity. The postponed enter transition is released
     * whenever the header holder attaches, so the transition waits until the header is on screen.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        if (holder is MerchantMainHeaderView.ViewHolder) {
            (context as BaseActivity).supportStartPostponedEnterTransition()
        }

        super.onViewAttachedToWindow(holder)
    }

    /**
     * Dispatches on the holder's class rather than the position, since the payment row's class
     * varies with state.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        when (holder) {
            is MerchantMainHeaderView.ViewHolder -> {
                holder.merchantMainHeaderView.update(merchant)
            }
            is MerchantMapHeaderView.ViewHolder -> {
                holder.merchantMapHeaderView.update(merchant)
            }
            is RepeatedViewRow.ViewHolder -> {
                // This cast holds because onCreateViewHolder only builds RepeatedViewRow with
                // these type arguments.
                @Suppress("UNCHECKED_CAST")
                val repeatedViewRow = holder.repeatedViewRow as RepeatedViewRow<CenteredIconButton, CenteredIconButton.Params>

                val context = repeatedViewRow.context

                // Each button below is added only when its data is present, so the row can end up
                // with zero to three buttons.
                val views = mutableListOf<CenteredIconButton>()

                if (!TextUtils.isEmpty(merchant.phoneNumber)) {
                    val stringRes = UiUtils.formatPhoneNumber(merchant.phoneNumber)

                    val params = CenteredIconButton.Params(stringRes, R.drawable.ic_phone_black_24dp)

                    // The formatted number from params is what gets both dialed and copied.
                    val phoneNumber = params.string

                    val view = CenteredIconButton(context, params)

                    view.setOnClickListener {
                        analyticsDelegate.sendEvent(
                            context.getString(R.string.ga_event_category_row_select),
                            context.getString(R.string.ga_event_action_merchant_call),
                            null
                        )

                        Utils.dialPhoneNumber(context, phoneNumber)
                    }

                    // Returning true consumes the long press, so a normal click does not also
                    // fire.
                    view.setOnLongClickListener {
                        analyticsDelegate.sendEvent(
                            context.getString(R.string.ga_event_category_row_select),
                            context.getString(R.string.ga_event_action_phone_number_copy),
                            null
                        )

                        Utils.copyToClipboard(
                            context, context.getString(R.string.merchant_phone_number_clipboard_label), phoneNumber
                        )
                        UiUtils.showToast(context, context.getString(R.string.shared_copied_to_clipboard))

                        true
                    }

                    views.add(view)
                }

                // Needs non-zero coordinates and all four address parts; a merchant with latitude
                // or longitude exactly 0.0 gets no directions button.
                if (merchant.latitude != 0.0 && merchant.longitude != 0.0 && !TextUtils.isEmpty(merchant.addressLine1) && !TextUtils.isEmpty(merchant.city)
                    && !TextUtils.isEmpty(merchant.stateAbbreviation) && !TextUtils.isEmpty(merchant.zipCode)
                ) {

                    val stringRes = context.getString(R.string.merchant_button_directions)

                    val params = CenteredIconButton.Params(
                        stringRes, R.drawable.ic_directions_black_24dp
                    )

                    val latitude = merchant.latitude
                    val longitude = merchant.longitude
                    val address = UiUtils.formatAddress(
                        merchant.addressLine1, merchant.city, merchant.stateAbbreviation, merchant.zipCode
                    )

                    val address2 = UiUtils.formatAddress(
                        merchant.addressLine1, merchant.city, merchant.stateAbbreviation, merchant.zipCode
                    )

                    val view = CenteredIconButton(context, params)

                    view.setOnClickListener {
                        analyticsDelegate.sendEvent(
                            context.getString(R.string.ga_event_category_row_select),
                            context.getString(R.string.ga_event_action_merchant_navigate),
                            null
                        )

                        val intent = Intent(Intent.ACTION_VIEW)
                        // Locale.US keeps a dot as the decimal separator in %f, which prints six
                        // decimals: 40.7128 and -74.006 give "geo:40.712800,-74.006000?q="
                        // followed by the URI-encoded address.
                        intent.data = Uri.parse(String.format(Locale.US, "geo:%f,%f?q=%s", latitude, longitude, Uri.encode(address)))
                        context.startActivity(intent)
                    }

                    view.setOnLongClickListener {
                        analyticsDelegate.sendEvent(
                            context.getString(R.string.ga_event_category_row_select),
                            context.getString(R.string.ga_event_action_address_copy),
                            null
                        )

                        Utils.copyToClipboard(
                            context, context.getString(R.string.merchant_address_clipboard_label), address2
                        )
                        UiUtils.showToast(context, context.getString(R.string.shared_copied_to_clipboard))

                        true
                    }

                    views.add(view)
                }

                if (!TextUtils.isEmpty(merchant.websiteUrl)) {

                    val stringRes = context.getString(R.string.merchant_button_website)

                    val params = CenteredIconButton.Params(
                        stringRes, R.drawable.ic_launch_black_24dp
                    )

                    val websiteUrl = merchant.websiteUrl

                    val view = CenteredIconButton(context, params)

                    view.setOnClickListener {
                        analyticsDelegate.sendEvent(
                            context.getString(R.string.ga_event_category_row_select),
                            context.getString(R.string.ga_event_action_merchant_link_website),
                            null
                        )

                        var uri = Uri.parse(websiteUrl)

                        // Default to https when the URL has no scheme
                        if (uri.scheme == null || uri.scheme!!.isEmpty()) {
                            uri = Uri.parse("https://$websiteUrl")
                        }

                        context.startActivity(Intent(Intent.ACTION_VIEW, uri))
                    }

                    views.add(view)
                }

                // The row's buttons are rebuilt from the current merchant on every bind.
                repeatedViewRow.setViews(views)
            }
            is MerchantGiftCardsView.ViewHolder -> {
                val merchantGiftCardsView = holder.merchantGiftCardsView
                // Non-null is guaranteed here because getItemViewType returns VIEW_GIFT_CARDS only
                // after giftCards has been set.
                merchantGiftCardsView.update(giftCards!!)
            }
            is BuyGiftCardView.ViewHolder -> {
            }
            is MerchantSwipeInstructionsView.ViewHolder -> {
            }
            is MerchantHotelInstructionsView.ViewHolder -> {
                holder.merchantHotelInstructionsView.update(merchant)
            }
            is MerchantReservationsView.ViewHolder -> {
                val merchantReservationsView = holder.merchantReservationsView
                merchantReservationsView.update(merchant)
                // Same reasoning as the gift card row: VIEW_HOTEL_RESERVATIONS is only chosen once
                // reservations is non-null.
                merchantReservationsView.update(reservations!!)
            }
            is LoadingView.ViewHolder -> {
            }
        }
    }

    /**
     * Flips the flag and refreshes only the payment row. getItemViewType then returns the new
     * type, so the RecyclerView creates the matching holder.
     */
    override fun onBuyGiftCardClick() {
        showBuyGiftCardView = true

        notifyItemChanged(positionPaymentMethod)
    }

    override fun onShowExistingCardsClick() {
        showBuyGiftCardView = false

        notifyItemChanged(positionPaymentMethod)
    }

    fun updateData(merchant: Merchant) {
        this.merchant = merchant

        // Refreshes every row because a new aggregatorId can change the payment row's type; the
        // row count itself never changes after construction.
        notifyItemRangeChanged(0, itemCount)
    }

    fun updateReservations(reservations: List<NetworkResource<Reservation>>) {
        this.reservations = reservations

        // An empty list shows the hotel instructions, and a non-empty list shows the reservations
        // view.
        showHotelInstructionsView = reservations.isEmpty()

        notifyItemChanged(positionPaymentMethod)
    }

    fun updateData(giftCards: List<GiftCard>) {
        this.giftCards = giftCards

        // Only an empty list forces the buy view; a non-empty list leaves the flag as the user
        // last set it.
        if (giftCards.isEmpty()) {
            showBuyGiftCardView = true
        }

        notifyItemChanged(positionPaymentMethod)
    }
}
