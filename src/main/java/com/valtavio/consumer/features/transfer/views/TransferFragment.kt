/*
 * Runs a funds-transfer screen. The user picks a source, then a destination, enters an amount and
 * an optional memo, and sends the transfer with a second, confirming tap. All selections and
 * network results live in a TransferViewModel shared with the host activity. The fragment observes
 * its LiveData and writes the user's picks back into selectedFromOption and selectedToOption.
 * Destination choices are fetched through getToOptions with a code chosen from the source's type,
 * and are shown in a picker once toOptions succeeds. Sending validates all three inputs, builds a
 * FundsTransfer from both selections and passes it to transfer(), whose status drives the send
 * button's spinner and a result dialog.
 */
package com.valtavio.consumer.features.transfer.views

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.textfield.TextInputLayout
import com.valtavio.consumer.R
import com.valtavio.consumer.features.accounts.models.Account
import com.valtavio.consumer.features.accounts.models.SpendingAccount
import com.valtavio.consumer.features.linkedbank.models.BankAccount
import com.valtavio.consumer.features.shared.BaseFragment
import com.valtavio.consumer.features.shared.views.buttons.ListRowButton
import com.valtavio.consumer.features.shared.views.loadingbutton.LoadingButton
import com.valtavio.consumer.features.transfer.models.FundsTransfer
import com.valtavio.consumer.features.transfer.models.TransferRuleTo
import com.valtavio.consumer.features.transfer.viewmodels.TransferViewModel
import com.valtavio.consumer.features.users.models.User
import com.valtavio.consumer.networking.NetworkResource
import com.valtavio.consumer.networking.NetworkStatus
import com.valtavio.consumer.utilities.UiUtils
import com.valtavio.consumer.utilities.textwatchers.CurrencyAmountTextWatcher
import com.valtavio.consumer.utilities.validators.CurrencyAmountValidator
import com.valtavio.consumer.utilities.validators.Validator
import java.math.BigDecimal
import timber.log.Timber

/**
 * Acts as the click listener for the from, to, send and cancel controls; onClick tells them apart
 * by comparing the clicked view.
 */
class TransferFragment : BaseFragment(), View.OnClickListener {
    lateinit var sendButton: LoadingButton
    lateinit var cancelButton: Button
    lateinit var fromButton: ListRowButton
    lateinit var toButton: ListRowButton
    lateinit var amountEditText: EditText
    lateinit var amountTextInputLayout: TextInputLayout
    lateinit var memoEditText: EditText
    /**
     * Set by the first valid send tap and cleared by any amount edit, so a transfer is only
     * submitted on a second tap with the amount unchanged since the first.
     */
    var confirmed: Boolean = false
    /**
     * Marks that this fragment asked for destination options, so a toOptions value replayed to a
     * new observer does not reopen the picker by itself.
     */
    private var toOptionsRequested: Boolean = false
    lateinit var transferViewModel: TransferViewModel
    /**
     * validateAmount treats a result of 0 as valid and any other result as an error.
     */
    var amountValidator: Validator = CurrencyAmountValidator()

    companion object {
        val TAG = "TransferFragment"
        fun newInstance() : TransferFragment {
            return TransferFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {


        //ViewModels
        transferViewModel = ViewModelProviders.of(requireActivity()).get(TransferViewModel::class.java)

        val view:View = inflater.inflate(R.layout.transfer, container, false)

        // Init Views
        fromButton = view.findViewById(R.id.transfer_from)
        toButton = view.findViewById(R.id.transfer_to)
        amountTextInputLayout = view.findViewById(R.id.transfer_textinputlayout_amount)
        amountEditText = view.findViewById(R.id.transfer_edittext_amount)
        val memoTextInputLayout: TextInputLayout = view.findViewById(R.id.transfer_textinputlayout_memo)
        memoEditText = view.findViewById(R.id.transfer_edittext_memo)
        sendButton = view.findViewById(R.id.button)
        cancelButton = view.findViewById(R.id.button2)

        // The formatting watcher is added before the reset watcher, so edits the formatter makes
        // also clear the confirmation.
        amountEditText.addTextChangedListener(CurrencyAmountTextWatcher(amountEditText))
        amountEditText.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Any change to the amount drops a pending confirmation and restores the normal
                // button colour and label, which forces a fresh confirming tap.
                confirmed = false
                sendButton.setColorButtonNormal(R.color.color_accent)
                sendButton.setText(resources.getString(R.string.transfer_button))
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })

        // Caps the memo at 100 characters as it is typed or pasted.
        memoEditText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(100))

        /******************************** Observers ***************************************************/
        // LiveData Observers
        transferViewModel.fromOptions.observe(viewLifecycleOwner, Observer {
            handleNetworkStatus(it?.status)

            if(it?.status == NetworkStatus.SUCCESS) {
                fromButton.setOnClickListener(this)
                toButton.setOnClickListener(this)
            }
        })

        // A successful toOptions emission opens a new picker only after To was tapped in this
        // fragment. Emissions are requested through getToOptions when To is tapped.
        transferViewModel.toOptions.observe(viewLifecycleOwner, Observer {
            // The flag is cleared before the dialog is built, so later emissions show nothing
            // until To is tapped again.
            if(it.status == NetworkStatus.SUCCESS && toOptionsRequested) {
                toOptionsRequested = false
                // Assumes a successful resource always carries its data list.
                val things: List<Any> = it.data!!
                // Slots start as empty strings and are overwritten in order below, one label per
                // option, so label index i matches things[i].
                val optionsMap = Array<CharSequence>(things.size) { i -> "" }

                for ((i, option) in things.withIndex()) {
                    if (option is Account) {
                        optionsMap[i] = getString(
                            R.string.transfer_account_name_and_balance,
                            option.name, UiUtils.formatDollarAmount(option.balance)
                        )
                    } else if (option is BankAccount) {
                        optionsMap[i] = option.bankName
                    } else if (option is TransferRuleTo) {
                        optionsMap[i] = getString(R.string.transfer_to_option_user)
                    } else {
                        // An option of any other type aborts with an exception instead of showing
                        // an unlabeled row.
                        throw IllegalArgumentException(
                            "transfer from option is  " + things[i].javaClass
                                    + " instead of Account or BankAccount or User TransferRuleTo"
                        )
                    }
                }


                val dialogBuilder = AlertDialog.Builder(requireActivity())
                dialogBuilder.setItems(
                    optionsMap,
                    DialogInterface.OnClickListener { dialogInterface, optionPicked ->
                        dialogInterface.dismiss()


                        // Picking the user entry opens a search screen instead of selecting
                        // anything here; the activity starts it, so the result for request code
                        // 100 goes to the activity, not to this fragment.
                        if (things[optionPicked] is TransferRuleTo)
                            requireActivity().startActivityForResult(
                                TransferSearchActivity.newIntent(requireActivity()),
                                100
                            )
                        else
                            transferViewModel.selectedToOption.value = things[optionPicked]
                    })

                dialogBuilder.create().show()
            }
        })

        // A source of any other type leaves the button's secondary text unchanged.
        transferViewModel.selectedFromOption.observe(viewLifecycleOwner, Observer {
            if(it is Account) {
                fromButton.setSecondaryText(getString(R.string.transfer_account_name_and_balance,
                    it.name, UiUtils.formatDollarAmount(it.balance)))
            } else if(it is BankAccount) {
                fromButton.setSecondaryText(it.bankName)
            }
        })

        // Null arrives when a different source is picked in onClick, and it blanks the destination
        // text.
        transferViewModel.selectedToOption.observe(viewLifecycleOwner, Observer {
            if(it is Account) {
                toButton.setSecondaryText(getString(R.string.transfer_account_name_and_balance,
                    it.name, UiUtils.formatDollarAmount(it.balance)))
            } else if(it is User) {
                toButton.setSecondaryText(it.fullName)
            } else if(it is BankAccount) {
                toButton.setSecondaryText(it.bankName)
            } else if(it == null) {
                toButton.setSecondaryText("")
            }
        })

        transferViewModel.transfer.observe(viewLifecycleOwner, Observer {
            // The base fragment sees every status first; the when below only handles the button
            // and the dialogs.
            handleNetworkStatus(it?.status)

            when (it?.status) {
                NetworkStatus.SUCCESS -> {
                    sendButton.showLoading(false)

                    // Success Message
                    val successMessageResourceId: Int =
                        if (transferViewModel.selectedFromOption.value is BankAccount)
                            R.string.transfer_success_from_bank
                        else
                            R.string.transfer_success

                    val alertDialog = requireActivity().let {
                        AlertDialog.Builder(it)
                    }
                    alertDialog.setMessage(successMessageResourceId)
                    alertDialog.setPositiveButton(
                        R.string.transfer_success_button
                    ) { dialog, id ->
                        requireActivity().setResult(Activity.RESULT_OK)
                        requireActivity().finishAfterTransition()
                    }
                    // Not cancelable, so the only way out is the button, which always finishes the
                    // activity.
                    alertDialog.setCancelable(false)
                    alertDialog.create().show()
                }
                NetworkStatus.LOADING -> {
                    sendButton.showLoading(true)
                }
                // Leaves the spinner in whatever state it was already in.
                NetworkStatus.UNKNOWN -> {

                }
                NetworkStatus.UNAUTHORIZED -> {
                    sendButton.showLoading(false)
                }
                else -> {
                    // Any status not matched above, including errors, stops the spinner and shows
                    // one generic message that the user can only acknowledge.
                    sendButton.showLoading(false)

                    // Error Message
                    val errorMessage: String = getString(R.string.transfer_error_generic)

                    val alertDialog = requireActivity().let {
                        AlertDialog.Builder(it)
                    }

                    alertDialog.setMessage(errorMessage)
                    alertDialog.setPositiveButton(
                        R.string.transfer_error_button
                    ) { dialog, id ->
                        // Do nothing
                    }
                    alertDialog.setCancelable(false)
                    alertDialog.create().show()
                }
            }
        })

        sendButton.setOnClickListener(this)
        cancelButton.setOnClickListener(this)


        return view
    }

    override fun onStart() {
        super.onStart()

        // Clears any spinner still showing when the fragment becomes visible again.
        sendButton.showLoading(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(v: View) {
        // Choose Transfer From Account
        if(v == fromButton) {
            // Non-null here because this listener is attached only after fromOptions reached
            // SUCCESS.
            val transferFromOptions: NetworkResource<MutableList<Any>> = transferViewModel.fromOptions.value!!
            val accountList: List<Any>? = transferFromOptions.data
            val dialogBuilder: AlertDialog.Builder
            // An empty or missing list only logs an error, and no picker opens.
            if(accountList != null && accountList.isNotEmpty()) {
                val accountsCharSequenceArray: Array<CharSequence?> = arrayOfNulls(accountList.size)

                for(i in accountList.indices){
                    if(accountList[i] is Account)
                        accountsCharSequenceArray[i] =
                            getString(R.string.transfer_account_name_and_balance,
                                (accountList[i] as Account).name, UiUtils.formatDollarAmount(
                                    (accountList[i] as Account).balance))
                    else if(accountList[i] is BankAccount)
                        accountsCharSequenceArray[i] = (accountList[i] as BankAccount).bankName
                    else
                        throw IllegalArgumentException("transfer from option is  ${accountList[i].javaClass} instead of Account or BankAccount")
                }

                dialogBuilder = AlertDialog.Builder(requireActivity())
                dialogBuilder.setItems(accountsCharSequenceArray, DialogInterface.OnClickListener { dialogInterface, i ->
                    dialogInterface.dismiss()
                    // Picking a different source clears the destination, because destination
                    // options are fetched per source type; picking the same source keeps it.
                    if (accountList[i] != transferViewModel.selectedFromOption.value)
                        transferViewModel.selectedToOption.value = null
                    transferViewModel.selectedFromOption.value = accountList[i]
                })

                dialogBuilder.create().show()
            } else
                Timber.e("TransferViewModel did not return any from options")

        } else if(v == toButton) {
            // Choose Transfer To Account or User
            if(transferViewModel.selectedFromOption.value != null) {
                // Set before the request, so the toOptions observer accepts the response this call
                // produces.
                toOptionsRequested = true
                // The code depends on the source: an Account with accountTypeId 4 requests 24, any
                // other Account requests 3 and a BankAccount requests 9.
                if(transferViewModel.selectedFromOption.value is Account) {
                    if((transferViewModel.selectedFromOption.value as Account).accountTypeId == 4) {
                        transferViewModel.getToOptions(24)
                    } else {
                        transferViewModel.getToOptions(3)
                    }
                } else if(transferViewModel.selectedFromOption.value is BankAccount) {
                    transferViewModel.getToOptions(9)
                } else if(transferViewModel.selectedFromOption.value is TransferRuleTo) {
                    // Send to User
                    transferViewModel.getToOptions(5)
                } else {
                    // Any other source type throws, so the app crashes rather than requesting
                    // options with no code.
                    throw IllegalArgumentException(
                        "transfer from option is  ${transferViewModel.selectedFromOption.value?.javaClass} " +
                                "instead of " +
                                "Account or BankAccount or User TransferRuleTo")
                }

            }

        } else if(v == sendButton.button) {
            // Each failed check shows its own toast or field error, and nothing else happens on
            // this tap.
            if(isAllDataValid()) {
                if(confirmed) {
                    sendEvent(getString(R.string.ga_event_category_button),
                        getString(R.string.ga_event_action_funds_transfer_confirm), null)


                    // Neither selection can be null here, since isAllDataValid has just rejected
                    // null selections.
                    val fundsTransferFrom = transferViewModel.selectedFromOption.value!!
                    val fundsTransferTo = transferViewModel.selectedToOption.value!!
                    val fromEntity: FundsTransfer.TransferEntity =
                        convertOptionToTransferEntity(fundsTransferFrom)
                    val toEntity: FundsTransfer.TransferEntity =
                        convertOptionToTransferEntity(fundsTransferTo)
                    // Parses the amount text only after validateAmount has returned 0 for that
                    // same text.
                    val amount: BigDecimal = BigDecimal(amountEditText.text.toString())
                    val memo: String = memoEditText.text.toString()
                    val fundsTransfer = FundsTransfer(
                        fromEntity,
                        toEntity,
                        amount,
                        memo
                    )
                    // The result arrives through the transfer observer, which starts the spinner
                    // on LOADING.
                    transferViewModel.transfer(fundsTransfer)

                } else {
                    sendEvent(getString(R.string.ga_event_category_button),
                        getString(R.string.ga_event_action_funds_transfer), null)

                    // Confirm Change Button Text and BG Color
                    confirmed = true
                    sendButton.setColorButtonNormal(R.color.confirm)
                    sendButton.setText(resources.getString(R.string.transfer_button_confirm))
                }
            }

        } else if(v == cancelButton) {
            // Reports cancellation to the caller and closes the activity with its transition.
            requireActivity().setResult(Activity.RESULT_CANCELED)
            requireActivity().finishAfterTransition()
        }
    }

    /**
     * Maps a selection to a FundsTransfer entity made of an id and a numeric code, for example a
     * BankAccount becomes TransferEntity(id, 9).
     */
    fun convertOptionToTransferEntity(option: Any): FundsTransfer.TransferEntity {
        var entity = FundsTransfer.TransferEntity()
        // SpendingAccount is checked first, so it gets 24 and not the 3 of the Account branch if
        // it also matches Account.
        if(option is SpendingAccount)
            entity = FundsTransfer.TransferEntity(option.guid, 24)
        else if(option is Account)
            entity = FundsTransfer.TransferEntity(option.guid, 3)
        else if(option is User)
            entity = FundsTransfer.TransferEntity(option.guid, 5)
        else if(option is BankAccount)
            entity = FundsTransfer.TransferEntity(option.id, 9)
        // An option of none of the four types comes back as the no-argument TransferEntity.
        return entity
    }

    /********************************** Validator Methods ******************************************/
    fun validateAmount(): Int {
        // Returns the validator's result unchanged, so callers can tell valid (0) from invalid
        // (anything else).
        val annualIncomeValidationReason =
            amountValidator.validate(amountEditText.text.toString())

        // Writes the field error or clears it on every call, so an error left from an earlier
        // check disappears once the amount is valid.
        if (annualIncomeValidationReason == 0)
            amountTextInputLayout.error = null
        else
            amountTextInputLayout.error = resources.getString(R.string.transfer_amount_error)

        return annualIncomeValidationReason
    }

    fun validateFrom(): Int {
        // Shows a long toast and returns 3 when no source has been picked; otherwise returns 0.
        return if(transferViewModel.selectedFromOption.value == null) {
            Toast.makeText(requireActivity(), R.string.transfer_from_error, Toast.LENGTH_LONG)
                .show()
            3
        } else {
            0
        }
    }

    fun validateTo(): Int {
        // Same contract as validateFrom, checking the destination instead.
        return if(transferViewModel.selectedToOption.value == null) {
            Toast.makeText(requireActivity(), R.string.transfer_to_error, Toast.LENGTH_LONG)
                .show()
            3
        } else {
            0
        }
    }

    fun isAllDataValid(): Boolean {
        // All three checks always run, with no short-circuit, so every problem is shown at once;
        // for example, a missing source and a bad amount make the counter 2 and the result false.
        var validationErrorCounter = 0
        if(validateFrom() != 0)
            validationErrorCounter ++

        if(validateTo() != 0)
            validationErrorCounter ++

        if(validateAmount() != 0)
            validationErrorCounter ++

        return validationErrorCounter <= 0
    }
}
