/*
 * Shows a gift card purchase form as a RecyclerView item: a payment method row that opens a
 * chooser dialog of linked cards, an amount field, a two-tap buy button and legal links.
 * setViewModel must be called before any buy tap; it stores the view model and lifecycle owner and
 * observes config, payment methods, the selected method and unlink status, feeding amount limits
 * into the validator and text into the rows. A valid first buy tap only switches the button to a
 * confirm state, and the second tap calls buyGiftCard and observes the purchase result with this
 * view as the Observer. onChanged then opens the card details or a contact screen and detaches
 * itself, while any edit to the amount returns the button to its unconfirmed state.
 */
package com.valtavio.consumer.features.giftcards.views

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputLayout
import com.valtavio.consumer.R
import com.valtavio.consumer.features.giftcards.models.GiftCardConfig
import com.valtavio.consumer.features.giftcards.models.GiftCardPurchaseResponse
import com.valtavio.consumer.features.giftcards.viewmodels.BuyGiftCardViewModel
import com.valtavio.consumer.features.help.ContactActivity
import com.valtavio.consumer.features.help.ContactFragment
import com.valtavio.consumer.features.linkedcards.models.LinkedCard
import com.valtavio.consumer.features.linkedcards.views.FundingSourceAdapter
import com.valtavio.consumer.features.linkedcards.views.LinkCardActivity
import com.valtavio.consumer.features.shared.BaseActivity
import com.valtavio.consumer.features.shared.WebViewActivity
import com.valtavio.consumer.features.shared.views.buttons.ListRowButton
import com.valtavio.consumer.features.shared.views.loadingbutton.LoadingButton
import com.valtavio.consumer.networking.NetworkResource
import com.valtavio.consumer.networking.NetworkStatus
import com.valtavio.consumer.utilities.UiUtils
import com.valtavio.consumer.utilities.Utils
import com.valtavio.consumer.utilities.textwatchers.CurrencyAmountTextWatcher
import com.valtavio.consumer.utilities.validators.CurrencyAmountValidator
import com.valtavio.consumer.utilities.validators.Validator

import java.math.BigDecimal

/**
 * The view is its own click listener for every button and its own Observer for purchase results,
 * so it can add and remove itself from the purchase LiveData on each buy attempt.
 */
class BuyGiftCardView(context: Context, showExistingCardsClickListener: ShowExistingCardsClickListener) : ConstraintLayout(context), View.OnClickListener, Observer<NetworkResource<GiftCardPurchaseResponse>?> {
    /**
     * Callback the host supplies so the existing cards button can leave this form, since this view
     * does no navigation for that button itself.
     */
    interface ShowExistingCardsClickListener {
        fun onShowExistingCardsClick()
    }

    /**
     * Lets a RecyclerView adapter hold this form as one item; init sets RecyclerView.LayoutParams
     * to match.
     */
    class ViewHolder(buyGiftCardView: BuyGiftCardView) : RecyclerView.ViewHolder(buyGiftCardView)

    private val titleTextView: TextView
    private val subtitleTextView: TextView
    private val paymentMethodListRowButton: ListRowButton
    private val paymentMethodLoading: ProgressBar
    private val amountTextInputLayout: TextInputLayout
    private val amountEditText: EditText
    private val buyButton: LoadingButton
    private val existingCardButton: Button
    private val fundingSourceDialog: AlertDialog
    private val viewAdapter: FundingSourceAdapter
    private val giftCardLegalButton: TextView
    private val valtavioLegalButton: TextView
    /**
     * Null until setViewModel runs; the buy path and validatePaymentMethod rely on it with !!, so
     * a buy tap before setViewModel throws.
     */
    private var buyGiftCardViewModel: BuyGiftCardViewModel? = null
    private var lifecycleOwner: LifecycleOwner? = null
    /**
     * Taken once from the view model in setViewModel; observed only after a confirmed buy tap and
     * released again in onChanged once a final status arrives.
     */
    private var giftCardPurchaseResponseLiveData: LiveData<NetworkResource<GiftCardPurchaseResponse>>? = null
    var showExistingCardsClickListener: ShowExistingCardsClickListener
    /**
     * Starts as a default CurrencyAmountValidator and is replaced by the config observer with
     * merchant limits, then again by validatePaymentMethod with the balance as the upper bound;
     * validatePaymentMethod casts it back to CurrencyAmountValidator, so it must stay that type.
     */
    private var amountValidator: Validator? = CurrencyAmountValidator()
    /**
     * Last list received from getPaymentMethods; it is empty until the first SUCCESS.
     */
    private var paymentMethods = emptyList<LinkedCard>()
    /**
     * True between a valid first buy tap and the next reset; only when it is true does a tap
     * actually start a purchase.
     */
    private var confirmed = false
    override fun onClick(view: View?) {
        when (view) {
            paymentMethodListRowButton -> {
                fundingSourceDialog.show()
            }
            // Two-tap flow: first valid tap sets confirmed and shows the amount on the button,
            // second valid tap buys. An invalid tap resets instead, so a confirm state never
            // survives bad input.
            buyButton.button -> {
                if (isAllDataValid) {
                    if (confirmed) {
                        // The amount text is parsed straight into BigDecimal; validation just
                        // above is what keeps it parseable.
                        buyGiftCardViewModel!!.buyGiftCard(BigDecimal(amountEditText.text.toString()))
                        // Observation starts only here, so each purchase adds one observer and
                        // onChanged removes it on any final status.
                        giftCardPurchaseResponseLiveData!!.observe(lifecycleOwner!!, this)
                    } else {
                        confirmed = true
                        buyButton.setColorButtonNormal(R.color.confirm)
                        buyButton.setText(resources.getString(R.string.gift_card_buy_button_confirm, UiUtils.formatDollarAmount(BigDecimal(amountEditText.text.toString()))))
                    }
                } else {
                    resetButton()
                }
            }
            existingCardButton -> {
                showExistingCardsClickListener.onShowExistingCardsClick()
            }
            giftCardLegalButton -> {
            }
            valtavioLegalButton -> {
                context.startActivity(WebViewActivity.newIntent(context, 5))
            }
        }
    }

    val isAllDataValid: Boolean
        get() {
            // Order matters: validatePaymentMethod rebuilds amountValidator with the card balance
            // as the upper limit before validateAmount uses it.
            val paymentMethodResult = validatePaymentMethod()
            val amountResult = validateAmount()
            // Counts the non-zero results: payment method 3 and amount 0 give 1, so the getter
            // returns false; only 0 and 0 give true.
            val totalErrors = ((if (paymentMethodResult != 0) 1 else 0) + if (amountResult != 0) 1 else 0)
            return totalErrors < 1
        }

    /**
     * Called on invalid taps, on every amount edit and on final purchase statuses so the button
     * always goes back to its normal colour, text and non-loading state.
     */
    fun resetButton() {
        confirmed = false
        buyButton.setColorButtonNormal(R.color.color_accent)
        buyButton.setText(resources.getString(R.string.gift_card_buy_button))
        buyButton.showLoading(false)
    }

    fun setViewModel(buyGiftCardViewModel: BuyGiftCardViewModel, lifecycleOwner: LifecycleOwner) {
        this.buyGiftCardViewModel = buyGiftCardViewModel
        this.lifecycleOwner = lifecycleOwner
        // Only the LiveData reference is kept here; observing waits for the confirmed buy tap.
        giftCardPurchaseResponseLiveData = buyGiftCardViewModel.getGiftCardPurchaseResponse()
        buyGiftCardViewModel.getGiftCardConfig().observe(lifecycleOwner, Observer { networkResource: NetworkResource<GiftCardConfig>? ->
            if (networkResource != null && networkResource.status == NetworkStatus.SUCCESS) {
                val merchant = networkResource.data
                titleTextView.text = resources.getString(R.string.gift_card_buy_title)
                subtitleTextView.visibility = View.GONE
                val minAmount = merchant!!.minAmount
                val maxAmount = merchant.maxAmount
                // The merchant max is passed twice: as the current upper bound and as the merchant
                // limit that validatePaymentMethod keeps when it swaps the upper bound for the
                // card balance.
                amountValidator = CurrencyAmountValidator(minAmount, maxAmount, maxAmount)
                val formattedMinAmount = UiUtils.formatDollarAmountToRemoveDecimalValuesIfPossible(minAmount)
                val formattedMaxAmount = UiUtils.formatDollarAmountToRemoveDecimalValuesIfPossible(maxAmount)
                amountTextInputLayout.setHint(resources
                        .getString(R.string.gift_card_buy_amount_hint, formattedMinAmount, formattedMaxAmount))
            }
        })
        buyGiftCardViewModel.showExistingCardsButton().observe(lifecycleOwner, Observer { aBoolean: Boolean? ->
            if (aBoolean != null && aBoolean) {
                existingCardButton.visibility = View.VISIBLE
            } else {
                existingCardButton.visibility = View.INVISIBLE
            }
        })
        buyGiftCardViewModel.getPaymentMethods().observe(lifecycleOwner, Observer { linkedCardsNetworkResource: NetworkResource<List<LinkedCard>>? ->
            when (linkedCardsNetworkResource?.status) {
                NetworkStatus.SUCCESS -> {
                    paymentMethodLoading.visibility = View.INVISIBLE
                    // The row is clickable only after a SUCCESS; LOADING below removes the
                    // listener so the chooser cannot open on a stale list.
                    paymentMethodListRowButton.setOnClickListener(this)
                    paymentMethodListRowButton.isClickable = true
                    paymentMethodListRowButton.isEnabled = true
                    // A SUCCESS with null data is treated as an empty list, so the adapter is
                    // cleared and nothing is selected.
                    paymentMethods = if (linkedCardsNetworkResource?.data != null) linkedCardsNetworkResource.data!! else listOf<LinkedCard>()
                    viewAdapter.updateFundingSources(paymentMethods)

                    if (paymentMethods.isNotEmpty()) {
                        // Every SUCCESS selects the first method, replacing any earlier choice the
                        // user made.
                        buyGiftCardViewModel.setSelectedPaymentMethod(paymentMethods[0])
                    }
                }
                NetworkStatus.LOADING -> {
                    paymentMethodLoading.visibility = View.VISIBLE
                    paymentMethodListRowButton.setOnClickListener(null)
                    paymentMethodListRowButton.isClickable = false
                    paymentMethodListRowButton.isEnabled = false
                }
                // UNKNOWN leaves the row as it is; a null resource does not match here and falls
                // to the error branch below.
                NetworkStatus.UNKNOWN -> {
                }
                else -> {
                    paymentMethodLoading.visibility = View.INVISIBLE
                    Toast.makeText(context, R.string.shared_error_generic_full, Toast.LENGTH_LONG).show()
                }
            }
        })
        buyGiftCardViewModel.getSelectedPaymentMethod().observe(lifecycleOwner, Observer { selectedPaymentMethod: LinkedCard ->
            val secondaryText: String
            // Card type 1 is the spending account, shown with its available balance
            secondaryText = if (selectedPaymentMethod.cardTypeId == 1) {
                val amount = UiUtils.formatDollarAmount(selectedPaymentMethod.availableBalance)
                resources.getString(R.string.gift_card_buy_payment_method_spending_account, amount)
            } else if (selectedPaymentMethod.identifier == selectedPaymentMethod.nickname) {
                val nickname = selectedPaymentMethod.nickname
                resources.getString(R.string.linked_card_number_precursor, nickname)
            } else {
                selectedPaymentMethod.nickname ?: ""
            }
            paymentMethodListRowButton.setSecondaryText(secondaryText)
        })
        // Reports the result of the delete action in the expired card dialog; only a failure
        // produces a toast.
        buyGiftCardViewModel.unlinkExpiredCardStatus.observe(lifecycleOwner, Observer { success: Boolean ->
            if (!success) {
                Toast.makeText(context, "There was an issue unlinking your card", Toast.LENGTH_SHORT).show()
            }
        })
    }

    @SuppressLint("SwitchIntDef")
    fun validateAmount(): Int {
        // The validator returns 0 when the amount is acceptable; the code also sets or clears the
        // field error as a side effect, so calling this changes the UI.
        val validation = amountValidator!!.validate(amountEditText.text.toString())
        when (validation) {
            0 -> {
                amountTextInputLayout.error = null
            }
            // 7: amount is above the merchant maximum
            7 -> {
                amountTextInputLayout
                        .error = resources.getString(R.string.gift_card_buy_amount_error_too_high)
            }
            else -> {
                amountTextInputLayout
                        .error = resources.getString(R.string.gift_card_buy_amount_error)
            }
        }
        return validation
    }

    /**
     * Returns 3 with a toast when nothing is selected, otherwise 0 after tightening
     * amountValidator. Example: min 5, merchant max 500, balance 40 gives a validator of 5, 40,
     * 500, so an amount of 60 then fails in validateAmount.
     */
    fun validatePaymentMethod(): Int {
        val selectedPaymentMethod = buyGiftCardViewModel?.getSelectedPaymentMethod()?.value
        if (selectedPaymentMethod == null) {
            Toast.makeText(context, R.string.gift_card_buy_payment_method_error, Toast.LENGTH_LONG).show()
            // 3: no payment method selected
            return 3
        }
        val minAmount = (amountValidator as CurrencyAmountValidator).minAmount
        var balanceOfSelectedPaymentMethod = buyGiftCardViewModel!!.getSelectedPaymentMethod().value?.availableBalance
        if (balanceOfSelectedPaymentMethod == null) {
            // A method with no known balance gets Int.MAX_VALUE as its ceiling, leaving the
            // merchant max as the working limit.
            balanceOfSelectedPaymentMethod = BigDecimal(Int.MAX_VALUE)
        }
        val maxMerchantAmount = (amountValidator as CurrencyAmountValidator).maxMerchantAmount
        amountValidator = CurrencyAmountValidator(minAmount, balanceOfSelectedPaymentMethod, maxMerchantAmount)
        return 0
    }

    override fun onChanged(networkResource: NetworkResource<GiftCardPurchaseResponse>?) {
        val context = context
        if (context is BaseActivity) {
            // The hosting BaseActivity gets every status first; the routing below happens whether
            // or not the host is a BaseActivity.
            context.handleNetworkStatus(networkResource?.status)
        }
        when (networkResource?.status) {
            NetworkStatus.LOADING -> buyButton.showLoading(true)
            // UNAUTHORIZED resets the button but keeps this observer attached, unlike the final
            // branch below.
            NetworkStatus.UNAUTHORIZED -> resetButton()
            else -> {
                // Any other status, including a null resource, counts as final: the observer is
                // removed so a later emission from the same LiveData does not start another
                // screen.
                giftCardPurchaseResponseLiveData?.removeObserver(this)
                resetButton()
                if (networkResource?.status == NetworkStatus.SUCCESS
                        && !TextUtils.isEmpty(networkResource.data!!.giftCardGuid)) {
                    // Clearing the amount also fires the text watchers, which reset the button
                    // again.
                    amountEditText.setText("")
                    val merchantGroupGuid = networkResource.data!!.giftCardPurchaseOrder.merchantGroupGuid
                    context.startActivity(GiftCardDetailsActivity.newIntent(context, merchantGroupGuid, networkResource.data!!.giftCardGuid))
                } else if (networkResource?.data != null && networkResource.data!!.hasKnownFailure()) {
                    val failureReason = networkResource.data!!.giftCardPurchaseOrder.merchantGroupName
                    context.startActivity(ContactActivity
                            .newIntent(context, ContactFragment.Type.TYPE_ECARD_PURCHASE_FAIL, arrayOf(failureReason)))
                } else {
                    val message = networkResource?.data?.giftCardPurchaseOrder?.merchantGroupName ?: ""
                    context.startActivity(ContactActivity
                            .newIntent(context, ContactFragment.Type.TYPE_ECARD_PURCHASE_STATUS_UNKNOWN, arrayOf(message)))
                }
            }
        }
    }

    companion object {
        const val TAG = "BuyGiftCardView"
    }

    init {
        this.showExistingCardsClickListener = showExistingCardsClickListener
        // RecyclerView layout params are set here because this view is placed directly as a
        // RecyclerView item through ViewHolder.
        layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        LayoutInflater.from(context).inflate(R.layout.gift_card_buy, this, true)
        titleTextView = findViewById(R.id.title)
        subtitleTextView = findViewById(R.id.subtitle)
        paymentMethodListRowButton = findViewById(R.id.gift_card_buy_payment_method)
        paymentMethodLoading = findViewById(R.id.payment_method_loading)
        amountTextInputLayout = findViewById(R.id.text_input_layout)
        amountEditText = findViewById(R.id.text_input_edittext)
        // The currency formatter is added before the watcher below, so edits are formatted first
        // and then clear the error and reset the button.
        amountEditText.addTextChangedListener(CurrencyAmountTextWatcher(amountEditText))
        amountEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                amountTextInputLayout.error = ""
            }

            override fun afterTextChanged(editable: Editable) {
                // Any edit after confirming drops the confirm state, so the amount on the confirm
                // label always matches the field.
                resetButton()
            }
        })
        buyButton = findViewById(R.id.button)
        buyButton.setOnClickListener(this)
        existingCardButton = findViewById(R.id.button2)
        existingCardButton.setOnClickListener(this)
        giftCardLegalButton = findViewById(R.id.gift_card_buy_legal_link_gift_card)
        giftCardLegalButton.setOnClickListener(this)
        valtavioLegalButton = findViewById(R.id.gift_card_buy_legal_link_valtavio)
        valtavioLegalButton.setOnClickListener(this)
        val dialogView: View
        // Inflated with this as parent but not attached, so the layout params resolve while the
        // view goes into the dialog instead.
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_alert_funding_source, this, false)
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Choose Source")
        builder.setView(dialogView)
        fundingSourceDialog = builder.create()
        // The adapter starts with the empty list and is filled later through updateFundingSources
        // from the payment methods observer.
        viewAdapter = FundingSourceAdapter(
                paymentMethods,
                { selectedPaymentMethod: LinkedCard ->
                    fundingSourceDialog.dismiss()
                    // Picking a card only updates the view model; the selected method observer
                    // then refreshes the row text.
                    buyGiftCardViewModel?.setSelectedPaymentMethod(selectedPaymentMethod)
                },

                { expiredPaymentMethod: LinkedCard ->
                    val alertDialog = AlertDialog.Builder(context)
                            .setView(R.layout.dialog_alert_expired_card_replace)
                            .setNegativeButton(R.string.expired_card_delete) { dialog: DialogInterface, _ ->
                                buyGiftCardViewModel?.unlinkExpiredCard(expiredPaymentMethod.guid)
                                // The unlink result arrives later through unlinkExpiredCardStatus;
                                // both dialogs close right away.
                                dialog.dismiss()
                                fundingSourceDialog.dismiss()
                            }
                            .setPositiveButton(R.string.expired_card_link_new_button) { dialog: DialogInterface, _ ->
                                fundingSourceDialog.dismiss()
                                dialog.dismiss()
                                context.startActivity(LinkCardActivity.replaceCardIntent(context, expiredPaymentMethod))
                            }
                            .create()
                    // The negative button is colored on show because AlertDialog buttons are only
                    // available once the dialog is shown.
                    alertDialog.setOnShowListener {
                        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.RED)
                    }
                    alertDialog.show()
                })
        val addFundingSource = dialogView.findViewById<TextView>(R.id.add_funding_tv)
        // Adding a method leaves this screen; the list here updates only when getPaymentMethods
        // emits again.
        addFundingSource.setOnClickListener { view: View? -> Utils.startAddPaymentMethodActivity(context) }
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        val fundingRecyclerView = dialogView.findViewById<RecyclerView>(R.id.funding_sources_list)
        // The chooser list is set up once here and reused for every show of fundingSourceDialog.
        fundingRecyclerView.setHasFixedSize(true)
        fundingRecyclerView.layoutManager = layoutManager
        fundingRecyclerView.adapter = viewAdapter
    }
}
