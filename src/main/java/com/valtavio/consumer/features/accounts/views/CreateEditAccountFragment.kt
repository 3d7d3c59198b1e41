/*
 * A form for creating a savings account or editing an existing one, shared by two host activities.
 * The mode is picked in onAttach from the host's class and must be set before onCreateView, which
 * fetches the matching activity-scoped ViewModel and observes its LiveData. Save clicks and the
 * Enter key both run the validators, then call createAccount or editAccount. The network results
 * then drive the loading state of the save button, error toasts and how the host activity
 * finishes, including the result code it returns.
 */
package com.valtavio.consumer.features.accounts.views

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.textfield.TextInputLayout
import com.valtavio.consumer.R
import com.valtavio.consumer.features.accounts.models.Account
import com.valtavio.consumer.features.accounts.viewmodels.CreateAccountViewModel
import com.valtavio.consumer.features.accounts.viewmodels.EditSavingsAccountViewModel
import com.valtavio.consumer.features.allocations.views.AllocationsActivity
import com.valtavio.consumer.features.shared.BaseFragment
import com.valtavio.consumer.features.shared.views.loadingbutton.LoadingButton
import com.valtavio.consumer.networking.NetworkStatus
import com.valtavio.consumer.utilities.UiUtils
import com.valtavio.consumer.utilities.textwatchers.CurrencyAmountTextWatcher
import com.valtavio.consumer.utilities.validators.CurrencyAmountValidator
import com.valtavio.consumer.utilities.validators.LengthValidator
import java.math.BigDecimal

/**
 * The fragment is its own click listener for both buttons and its own key listener for the amount
 * field, so onClick and onKey tell the sources apart themselves.
 */
class CreateEditAccountFragment: BaseFragment(), View.OnClickListener, View.OnKeyListener {
    lateinit var nameTextInputLayout: TextInputLayout
    lateinit var amountTextInputLayout: TextInputLayout
    lateinit var nameEditText: EditText
    lateinit var amountEditText: EditText
    lateinit var saveButton: LoadingButton
    lateinit var cancelButton: Button
    val nameValidator = LengthValidator(1, 0)
    val amountValidator = CurrencyAmountValidator()
    /**
     * Only one of the two ViewModels is set, depending on type. The other stays null, so its
     * observers in onCreateView are skipped through the safe calls.
     */
    var createAccountViewModel: CreateAccountViewModel? = null
    var editSavingsAccountViewModel: EditSavingsAccountViewModel? = null
    /**
     * Holds TYPE_CREATE or TYPE_EDIT. It keeps TYPE_CREATE when the host is neither known
     * activity.
     */
    var type = TYPE_CREATE

    /**
     * Fragment attachment happens before onCreateView, so type is settled by the time the
     * ViewModels are chosen.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is CreateAccountActivity) {
            type = TYPE_CREATE
        } else if (context is EditSavingsAccountActivity) {
            type = TYPE_EDIT
        }
    }

    override fun onClick(view: View?) {
        // The save press arrives from the inner button of the LoadingButton, so the view is
        // compared with saveButton.button rather than saveButton.
        if (view == saveButton.button) {
            // isAllDataValid builds a list from both validator results before checking them. Both
            // fields therefore get their error text updated, even when the name already fails.
            if (isAllDataValid()) {
                when (type) {
                    TYPE_CREATE -> createAccount()
                    TYPE_EDIT -> editAccount()
                }
            }
        } else if (view == cancelButton) {
            // Cancel returns RESULT_CANCELED to whoever started the host activity.
            requireActivity().setResult(Activity.RESULT_CANCELED)
            requireActivity().finish()
        }
    }

    fun createAccount() {
        val name = nameEditText.text.toString()
        // An empty amount field sends null as the target amount. Otherwise the text is parsed as a
        // BigDecimal.
        if (amountEditText.text.isNotEmpty()) {
            val targetAmount = amountEditText.text.toString()
            createAccountViewModel!!.createAccount(name, BigDecimal(targetAmount))
        } else {
            createAccountViewModel!!.createAccount(name, null)
        }
    }

    fun editAccount() {
        // This needs the account LiveData to already hold loaded data. The !! calls throw if it is
        // unset or has no data.
        val account = editSavingsAccountViewModel!!.account.value!!.data!!
        val newAccount = Account(account)
        newAccount.name = nameEditText.text.toString()
        // When the amount field is empty, targetAmount is not assigned, so whatever
        // Account(account) produced is sent unchanged.
        if (amountEditText.text.isNotEmpty()) {
            newAccount.targetAmount = BigDecimal(amountEditText.text.toString())
        }
        editSavingsAccountViewModel!!.editAccount(newAccount)
    }

    // Both validators return 0 when the input is valid
    fun isAllDataValid() = listOf(validateName(), validateAmount()).all { it == 0 }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        when (type) {
            // ViewModels come from the activity's provider, so the fragment and its host activity
            // share the same instance and LiveData.
            TYPE_CREATE -> createAccountViewModel = ViewModelProviders.of(requireActivity()).get(CreateAccountViewModel::class.java)
            TYPE_EDIT -> editSavingsAccountViewModel = ViewModelProviders.of(requireActivity()).get(EditSavingsAccountViewModel::class.java)
        }
        return inflater.inflate(R.layout.account_create_fragment, container, false).apply {
            nameTextInputLayout = findViewById(R.id.account_create_textinputlayout_name)
            nameEditText = findViewById(R.id.account_create_edittext_name)
            amountTextInputLayout = findViewById(R.id.account_create_textinputlayout_target_amount)
            amountEditText = findViewById(R.id.account_create_edittext_target_amount)
            saveButton = findViewById(R.id.button)
            cancelButton = findViewById(R.id.button2)

            // Only the button label differs between modes. The layout is the same for both.
            if (type == TYPE_EDIT) {
                saveButton.setText(R.string.edit_savings_account_button)
            }

            amountEditText.addTextChangedListener(CurrencyAmountTextWatcher(amountEditText))
            amountEditText.setOnKeyListener(this@CreateEditAccountFragment)

            saveButton.setOnClickListener(this@CreateEditAccountFragment)
            cancelButton.setOnClickListener(this@CreateEditAccountFragment)

            // Any status other than LOADING or SUCCESS, including a null resource, stops the
            // spinner and shows the general create error. On success the allocations screen opens
            // and this activity finishes without setting a result.
            createAccountViewModel?.getCreatedAccount()?.observe(viewLifecycleOwner, Observer { networkResource ->
                when (networkResource?.status) {
                    NetworkStatus.LOADING -> saveButton.showLoading(true)
                    NetworkStatus.SUCCESS -> {
                        saveButton.showLoading(false)
                        startActivity(AllocationsActivity.newIntent(requireActivity()))
                        requireActivity().finish()
                    }
                    else -> {
                        saveButton.showLoading(false)
                        UiUtils.showToast(requireActivity(), getString(R.string.create_account_error_general))
                    }
                }
            })

            // Once the account loads, its name fills the form. The amount field is filled only for
            // a positive target.
            editSavingsAccountViewModel?.account?.observe(viewLifecycleOwner, Observer { networkResource ->
                handleNetworkStatus(networkResource?.status)
                if (networkResource?.status == NetworkStatus.SUCCESS) {
                    nameEditText.setText(networkResource.data!!.name)
                    // BigDecimal.compareTo returns -1, 0 or 1, so this is a strict
                    // greater-than-zero check. For example, 25 is formatted into the field, while
                    // 0.00 or a null target leaves the field empty.
                    if (networkResource.data?.targetAmount?.compareTo(BigDecimal.ZERO) == 1) {
                        amountEditText.setText(UiUtils.formatDollarAmount(networkResource.data?.targetAmount))
                    }
                }
            })

            editSavingsAccountViewModel?.editAccountStatus?.observe(viewLifecycleOwner, Observer { networkResource ->
                handleNetworkStatus(networkResource?.status)
                when (networkResource?.status) {
                    NetworkStatus.LOADING -> saveButton.showLoading(true)
                    NetworkStatus.SUCCESS -> {
                        // A successful edit reports RESULT_OK and closes the host activity.
                        requireActivity().setResult(Activity.RESULT_OK)
                        requireActivity().finish()
                    }
                    else -> {
                        saveButton.showLoading(false)
                        Toast.makeText(requireActivity(), R.string.edit_savings_account_error_general, Toast.LENGTH_LONG).show()
                    }
                }
            })

            // Delete results are shown through the save button's loading state. A CONFLICT status
            // gets its own message, separate from other failures.
            editSavingsAccountViewModel?.deleteAccountStatus?.observe(viewLifecycleOwner, Observer { networkResource ->
                handleNetworkStatus(networkResource?.status)
                when (networkResource?.status) {
                    NetworkStatus.LOADING -> saveButton.showLoading(true)
                    NetworkStatus.SUCCESS -> {
                        saveButton.showLoading(false)
                        // Result code 2 tells the caller that the account was deleted
                        requireActivity().setResult(2)
                        // This finishes with any shared-element exit transition rather than
                        // calling finish directly.
                        requireActivity().supportFinishAfterTransition()
                    }
                    NetworkStatus.CONFLICT -> {
                        saveButton.showLoading(false)
                        Toast.makeText(requireActivity(), R.string.edit_savings_account_delete_error_conflict, Toast.LENGTH_LONG).show()
                    }
                    else -> {
                        saveButton.showLoading(false)
                        Toast.makeText(requireActivity(), R.string.edit_savings_account_delete_error_general, Toast.LENGTH_LONG).show()
                    }
                }
            })
        }
    }

    /**
     * Only the key-down of Enter is handled, so the matching key-up falls through to the false
     * branch.
     */
    override fun onKey(view: View, keyCode: Int, keyEvent: KeyEvent): Boolean {
        return when {
            (keyEvent.action == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER) -> {
                if (isAllDataValid()) {
                    when (type) {
                        TYPE_CREATE -> createAccount()
                        TYPE_EDIT -> editAccount()
                    }
                    // The keyboard is hidden only when the form was valid and a request was sent.
                    UiUtils.hideSoftKeyboard(view)
                }
                // Enter is consumed even when validation fails, so the field keeps focus and shows
                // its errors.
                true
            }
            else -> false
        }
    }

    fun validateAmount(): Int {
        // An empty amount is allowed
        val errorType = if (amountEditText.text.isNotEmpty()) amountValidator.validate(amountEditText.text.toString()) else 0
        // Every non-zero code from the amount validator maps to the same general message.
        when (errorType) {
            0 -> {
                amountTextInputLayout.error = null
            }
            else -> {
                amountTextInputLayout.error = getString(R.string.create_account_error_general)
            }
        }
        // This returns the raw code so isAllDataValid can compare it with 0.
        return errorType
    }

    fun validateName(): Int {
        val errorType = nameValidator.validate(nameEditText.text.toString())
        when (errorType) {
            0 -> {
                nameTextInputLayout.error = null
            }
            // 1: name is too short
            1 -> {
                nameTextInputLayout.error = getString(R.string.create_account_error_name_too_short)
            }
            else -> {
                nameTextInputLayout.error = getString(R.string.create_account_error_general)
            }
        }
        return errorType
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * These are the two values type can take, and they decide both the ViewModel and the save
         * action.
         */
        const val TYPE_CREATE = 1
        const val TYPE_EDIT = 2

        @JvmStatic
        val TAG: String = "CreateEditAccountFragment"

        @JvmStatic
        fun newInstance(): CreateEditAccountFragment {
            return CreateEditAccountFragment()
        }
    }
}
