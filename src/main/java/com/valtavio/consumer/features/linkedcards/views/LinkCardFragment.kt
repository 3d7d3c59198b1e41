/*
 * Collects a payment card's number, expiry, CVV, billing ZIP, nickname and terms agreement, checks
 * them, and hands them to a LinkCardViewModel shared at activity scope. onCreateView binds the
 * views and wires the listeners: BankCardTypeTextWatcher reports each detected card type to
 * onCardTypeFound, which highlights the matching brand logo and swaps in that brand's agreement
 * checkbox text. Submitting, by the button or by Enter in the nickname field, runs isAllDataValid
 * first. Only if every check passes does setDataFromViews store a CardToLink on the view model,
 * then removeCard runs when replaceCard is set, then linkCard. Two observers on the view model,
 * bound to the view lifecycle, feed its state back into this fragment.
 */
package com.valtavio.consumer.features.linkedcards.views

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.textfield.TextInputLayout
import com.valtavio.consumer.R
import com.valtavio.consumer.features.linkedcards.models.CardToLink
import com.valtavio.consumer.features.linkedcards.viewmodels.LinkCardViewModel
import com.valtavio.consumer.features.more.MoreFragmentExternalSyntheticLambda5
import com.valtavio.consumer.features.shared.BaseFragment
import com.valtavio.consumer.features.shared.FeatureInstructionsActivity
import com.valtavio.consumer.features.shared.views.loadingbutton.LoadingButton
import com.valtavio.consumer.features.shared.views.textinputs.ZipCodeTextInput
import com.valtavio.consumer.features.terms.TermsFragmentObserver
import com.valtavio.consumer.utilities.LinkTouchMovementMethod
import com.valtavio.consumer.utilities.UiUtils
import com.valtavio.consumer.utilities.Utils
import com.valtavio.consumer.utilities.textwatchers.BankCardTypeTextWatcher
import com.valtavio.consumer.utilities.textwatchers.MonthYearExpirationTextWatcher
import com.valtavio.consumer.utilities.validators.CardExpirationDateValidator
import com.valtavio.consumer.utilities.validators.CardNumberValidator
import com.valtavio.consumer.utilities.validators.LengthValidator
import io.card.payment.CardType
import java.util.Calendar

class LinkCardFragment : BaseFragment(), View.OnClickListener, View.OnKeyListener,
        BankCardTypeTextWatcher.CardTypeListener {
    val numberValidator = CardNumberValidator()
    /**
     * The validator gets a Calendar created when the fragment is constructed, so expiry checks
     * compare against that moment rather than the time of each check.
     */
    val expirationDateValidator: CardExpirationDateValidator = CardExpirationDateValidator(Calendar.getInstance())
    /**
     * Minimum and maximum are both 3, so the CVV must be exactly three characters.
     */
    val cvvValidator = LengthValidator(3, 3)
    /**
     * A minimum of 0 makes the nickname optional, and it may have at most 24 characters.
     */
    val nicknameValidator = LengthValidator(0, 24)

    lateinit var linkCardViewModel : LinkCardViewModel

    lateinit var cardNumberTextInputLayout : TextInputLayout
    lateinit var cardNumberEditText : EditText
    lateinit var mastercardImageView : ImageView
    lateinit var visaImageView : ImageView

    lateinit var expirationDateTextInputLayout : TextInputLayout
    lateinit var expirationDateEditText : EditText

    lateinit var cvvTextInputLayout : TextInputLayout
    lateinit var cvvEditText : EditText

    lateinit var zipCodeTextInput: ZipCodeTextInput

    lateinit var cardNicknameTextInputLayout : TextInputLayout
    lateinit var cardNicknameEditText : EditText

    lateinit var checkBox : CheckBox
    lateinit var button : LoadingButton
    lateinit var cancelButton : Button

    /**
     * Set to true for Visa and false for Mastercard; any other card type leaves the last value in
     * place.
     */
    var cardIsVisa = false

    // Validation results: 0 means valid, anything else is an error code
    val isAllDataValid: Boolean
        get() {
            // Every check below runs with no early return, so one submit attempt shows errors on
            // all bad fields together instead of stopping at the first.
            var errorCount = 0

            val cardNumberValidationResult =
                    numberValidator.validate(cardNumberEditText.text.toString())

            // Card number result 1 gets the "too short" message; any other nonzero code gets the
            // generic format message.
            when(cardNumberValidationResult) {
                0 ->
                    cardNumberTextInputLayout.error = null
                1 ->
                    cardNumberTextInputLayout.error = getString(R.string.link_card_number_error_too_short)
                else ->
                    cardNumberTextInputLayout.error = getString(R.string.link_card_number_error_incorrect_format)
            }
            if (cardNumberValidationResult != 0) {
                errorCount++
            }

            if (validateExpirationDate() != 0) {
                errorCount++
            }

            val cvvValidationResult = cvvValidator.validate(cvvEditText.text.toString())
            // Both nonzero branches set the same message.
            when(cvvValidationResult) {
                0 ->
                    cvvTextInputLayout.error = null
                1 ->
                    cvvTextInputLayout.error = getString(R.string.link_card_cvv_error_too_short)
                else ->
                    cvvTextInputLayout.error = getString(R.string.link_card_cvv_error_too_short)
            }
            if (cvvValidationResult != 0) {
                errorCount++
            }

            // ZipCodeTextInput runs its own check and presumably shows its own error; only its
            // result code is counted here.
            if (zipCodeTextInput.validate() != 0) {
                errorCount++
            }

            val nicknameValidation =
                    nicknameValidator.validate(cardNicknameEditText.text.toString())
            // Both nonzero branches show the generic error title and message joined with a space.
            when(nicknameValidation) {
                0 ->
                    cardNicknameTextInputLayout.error = null
                1 ->
                    cardNicknameTextInputLayout.error =
                            getString(R.string.shared_error_generic_title) + " " +
                                    getString(R.string.shared_error_generic_message)
                else ->
                    cardNicknameTextInputLayout.error =
                            getString(R.string.shared_error_generic_title) + " " +
                                    getString(R.string.shared_error_generic_message)
            }
            if (nicknameValidation != 0) {
                errorCount++
            }

            // This check runs last and shows a toast each time the getter is read while the box is
            // unchecked, so reading isAllDataValid is not free of side effects.
            if (validateCheckbox() != 0) {
                errorCount++
            }

            // True only when no check failed. For example, a too-short card number (result 1) plus
            // an unchecked box gives errorCount 2: the getter returns false, the number field
            // shows its error, and the toast appears.
            return errorCount < 1
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Scoping to the activity shares one view model instance with anything else in the same
        // activity that asks for it, and it outlives a recreated fragment view.
        linkCardViewModel = ViewModelProviders.of(requireActivity()).get(LinkCardViewModel::class.java)

        // The scan menu is enabled only when the device has a camera and it supports autofocus;
        // otherwise onCreateOptionsMenu is not called and no scan action appears.
        if (Utils.getNumberOfCameras(activity) > 0 && Utils.cameraHasAutoFocus(requireActivity())) {
            setHasOptionsMenu(true)
        }

        val rootView = inflater.inflate(R.layout.link_card, container, false)

        cardNumberTextInputLayout = rootView.findViewById(R.id.link_card_text_input_layout_card_number)
        cardNumberEditText = rootView.findViewById(R.id.link_card_edittext_card_number)
        mastercardImageView = rootView.findViewById(R.id.link_card_imageview_mastercard)
        visaImageView = rootView.findViewById(R.id.link_card_imageview_visa)
        expirationDateTextInputLayout = rootView.findViewById(R.id.link_card_text_input_layout_expiration_date)
        expirationDateEditText = rootView.findViewById(R.id.link_card_edittext_expiration_date)
        cvvTextInputLayout = rootView.findViewById(R.id.link_card_text_input_layout_cvv)
        cvvEditText = rootView.findViewById(R.id.link_card_edittext_cvv)
        zipCodeTextInput = rootView.findViewById(R.id.zipcodetextinput_textinputlayout)
        cardNicknameTextInputLayout = rootView.findViewById(R.id.link_card_text_input_layout_card_nickname)
        cardNicknameEditText = rootView.findViewById(R.id.link_card_edittext_card_nickname)
        checkBox = rootView.findViewById(R.id.checkbox)
        button = rootView.findViewById(R.id.button)
        cancelButton = rootView.findViewById(R.id.linkCardCancel)

        // The watcher calls back into onCardTypeFound as the number is typed.
        cardNumberEditText.addTextChangedListener(BankCardTypeTextWatcher(this))
        // The callback lets the expiry watcher reuse validateExpirationDate, so the field shows
        // the same messages as on submit, and lets it clear the error.
        expirationDateEditText.addTextChangedListener(MonthYearExpirationTextWatcher(object :
                MonthYearExpirationTextWatcher.ValidationCallback {
            override fun validate(): Int {
                return validateExpirationDate();
            }

            override fun clearErrors() {
                expirationDateTextInputLayout.error = null
            }
        }))
        // Only the nickname field submits on Enter; see onKey.
        cardNicknameEditText.setOnKeyListener(this)
        button.setOnClickListener(this)
        cancelButton.setOnClickListener(this)
        // These observers follow the view lifecycle, so they are removed with the view. A new
        // cardToLink fills in the form.
        linkCardViewModel.getCardToLink().observe(viewLifecycleOwner, TermsFragmentObserver(this))
        linkCardViewModel.getLinkCardStatus().observe(viewLifecycleOwner, MoreFragmentExternalSyntheticLambda5(this))
        return rootView
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_link_card, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.action_scan_card) {
            // Opens the card-scanning instructions screen; the second argument is passed through
            // to FeatureInstructionsActivity.newIntent as is.
            startActivity(FeatureInstructionsActivity.newIntent(activity, 2))
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * Logos move between two alpha states, 0.25 (dimmed) and 1 (full). The exact float comparisons
     * mean a logo is only animated when it sits exactly at its start state, so a logo caught
     * mid-fade is left alone.
     */
    override fun onCardTypeFound(cardType: CardType) {
        when(cardType) {
            CardType.VISA -> {
                if (0.25f == visaImageView.alpha) {
                    UiUtils.animateAlphaChange(
                            visaImageView,
                            visaImageView.alpha,
                            1f,
                            resources.getInteger(R.integer.fade_duration)
                    )
                }
                if (1f == mastercardImageView.alpha) {
                    UiUtils.animateAlphaChange(
                            mastercardImageView,
                            mastercardImageView.alpha,
                            0.25f,
                            resources.getInteger(R.integer.fade_duration)
                    )
                }
                // The link texts are fetched first and inserted into the full sentence, so the
                // same strings can be found again with indexOf to place the spans.
                val firstLinkSearch = getString(R.string.link_card_checkbox_visa_link1)
                val secondLinkSearch = getString(R.string.link_card_checkbox_visa_link2)
                val spannableText = SpannableString(
                        getString(R.string.link_card_checkbox_visa, firstLinkSearch, secondLinkSearch)
                )
                var start = spannableText.toString().indexOf(firstLinkSearch)
                spannableText.setSpan(
                        Utils.createClickableWebLinkSpan(
                                activity,
                                5
                        ),
                        start,
                        start + firstLinkSearch.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                start = spannableText.toString().indexOf(secondLinkSearch)
                spannableText.setSpan(
                        Utils.createClickableWebLinkSpan(
                                activity,
                                2
                        ),
                        start,
                        start + secondLinkSearch.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                checkBox.text = spannableText
                // A TextView passes taps to ClickableSpans only if it has a movement method, so
                // the links would not respond without this.
                checkBox.movementMethod = LinkTouchMovementMethod.getInstance()
                checkBox.visibility = View.VISIBLE
                cardIsVisa = true
            }
            CardType.MASTERCARD -> {
                if (0.25f == mastercardImageView.alpha) {
                    UiUtils.animateAlphaChange(
                            mastercardImageView,
                            mastercardImageView.alpha,
                            1f,
                            resources.getInteger(R.integer.fade_duration)
                    )
                }
                if (1f == visaImageView.alpha) {
                    UiUtils.animateAlphaChange(
                            visaImageView,
                            visaImageView.alpha,
                            0.25f,
                            resources.getInteger(R.integer.fade_duration)
                    )
                }
                // The Mastercard text is built the same way as the Visa text, with its own
                // strings.
                val firstLinkSearch = getString(R.string.link_card_checkbox_mastercard_link)
                val secondLinkSearch = getString(R.string.link_card_checkbox_mastercard_link_accounts)
                val spannableText = SpannableString(
                        getString(R.string.link_card_checkbox_mastercard, firstLinkSearch, secondLinkSearch)
                )
                var start = spannableText.toString().indexOf(firstLinkSearch)
                spannableText.setSpan(
                        Utils.createClickableWebLinkSpan(
                                activity,
                                2
                        ),
                        start,
                        start + firstLinkSearch.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                start = spannableText.toString().indexOf(secondLinkSearch)
                // This span gets a fixed web address instead of the numeric code used for the
                // other links.
                spannableText.setSpan(
                        Utils.createClickableWebLinkSpan(
                                activity,
                                "https://cardlinker.example/#linkedaccounts"
                        ),
                        start,
                        start + secondLinkSearch.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                checkBox.text = spannableText
                checkBox.movementMethod = LinkTouchMovementMethod.getInstance()
                checkBox.visibility = View.VISIBLE
                cardIsVisa = false
            }
            else -> {
                if (1f == mastercardImageView.alpha) {
                    UiUtils.animateAlphaChange(
                            mastercardImageView,
                            mastercardImageView.alpha,
                            0.25f,
                            resources.getInteger(R.integer.fade_duration)
                    )
                }
                if (1f == visaImageView.alpha) {
                    UiUtils.animateAlphaChange(
                            visaImageView,
                            visaImageView.alpha,
                            0.25f,
                            resources.getInteger(R.integer.fade_duration)
                    )
                }
                // Hiding the box also unchecks it, so validateCheckbox fails and no card can be
                // submitted until a Visa or Mastercard number is detected.
                checkBox.visibility = View.GONE
                checkBox.isChecked = false
            }
        }
    }

    /**
     * Maps the validator's code to a field message: 0 clears the error, 5 shows "too old", and 3
     * or any other nonzero code shows the format message. The raw code is returned so both
     * isAllDataValid and the expiry watcher can tell pass from fail.
     */
    fun validateExpirationDate(): Int {
        val expirationDateValidation =
                expirationDateValidator.validate(expirationDateEditText.text.toString())
        when(expirationDateValidation) {
            0 ->
                expirationDateTextInputLayout.error = null
            3 ->
                expirationDateTextInputLayout.error =
                        getString(R.string.link_card_expiration_date_error_incorrect_format)
            5 ->
                expirationDateTextInputLayout.error =
                        getString(R.string.link_card_expiration_date_error_too_old)
            else ->
                expirationDateTextInputLayout.error =
                        getString(R.string.link_card_expiration_date_error_incorrect_format)
        }
        return expirationDateValidation
    }

    /**
     * Returns 0 when checked; otherwise shows a toast and returns 3, the failure code counted by
     * isAllDataValid.
     */
    fun validateCheckbox(): Int {
        return if (checkBox.isChecked) {
            0
        } else {
            UiUtils.showToast(activity, getString(R.string.link_card_checkbox_error))
            3
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(v: View) {
        // The clicked view is compared with the LoadingButton's inner button view, not the
        // LoadingButton itself.
        if (v == button.button) {
            if (isAllDataValid) {
                // setDataFromViews runs first, so the view model holds the new card before
                // removeCard and linkCard are called.
                setDataFromViews()
                if (linkCardViewModel.replaceCard) {
                    linkCardViewModel.removeCard()
                }
                linkCardViewModel.linkCard()
            }
        } else if (v == cancelButton) {
            // Cancel closes the whole hosting activity, not just this fragment.
            requireActivity().finish();
        }
    }

    /**
     * Enter on key down submits just as the button does and returns true to consume the event.
     * Every other key event, including the key up of Enter, returns false so the field handles it
     * normally.
     */
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        return when {
            event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER -> {
                if (isAllDataValid) {
                    setDataFromViews()
                    if (linkCardViewModel.replaceCard) {
                        linkCardViewModel.removeCard()
                    }
                    linkCardViewModel.linkCard()
                }
                true
            }
            else -> false
        }
    }

    /**
     * Both callers here reach this only after isAllDataValid returns true, so the fields have
     * already passed their checks.
     */
    fun setDataFromViews() {
        val linkCard = CardToLink()

        linkCard.cardNumber = cardNumberEditText.text.toString()

        // Kept as text, so "045" keeps its leading zero. The length check has already required
        // exactly three characters.
        linkCard.cvv = cvvEditText.text.toString()

        linkCard.billingZip = zipCodeTextInput.text.toString()

        linkCard.nickname = cardNicknameEditText.text.toString()

        // Expiration is entered as MMYY
        val expirationDateString = expirationDateEditText.text.toString()
        // The first two characters become the month and the rest becomes the year, as typed. For
        // example, "0425" gives month 4 and year 25; parseInt drops the leading zero of the month.
        var subString = expirationDateString.substring(0, 2)
        linkCard.expirationMonth = Integer.parseInt(subString)
        subString = expirationDateString.substring(2)
        linkCard.expirationYear = Integer.parseInt(subString)
        // Storing a fresh CardToLink replaces any card previously set on the shared view model.
        linkCardViewModel.setCardToLink(linkCard)
    }

    companion object {
        /**
         * A fixed name for this fragment, which code elsewhere can use to identify it.
         */
        const val TAG = "LinkCardFragment"

        fun newInstance(): LinkCardFragment {
            return LinkCardFragment()
        }
    }
}
