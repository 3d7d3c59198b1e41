/*
 * Routes LiveData updates to one of twenty-five handlers, picked by an integer id that each public
 * constructor fixes together with the object it captures. A screen, adapter, view model or view
 * builds the observer around itself and registers it on its LiveData. onChanged then casts both
 * the captured object and the emitted value to the types that handler expects, and updates views,
 * adapters or further LiveData. Many handlers pass a NetworkResource status to the owner's
 * handleNetworkStatus first and read data only on SUCCESS; the adapter handlers swap their item
 * list, and the view-model handlers forward ids to repositories or reshape results. Apart from the
 * two constructor values no state is kept between calls.
 */
package com.valtavio.consumer.features.more

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import com.valtavio.consumer.R
import com.valtavio.consumer.features.accounts.models.Account
import com.valtavio.consumer.features.accounts.models.AccountAttribute
import com.valtavio.consumer.features.accounts.views.SavingsAccountDetailsFragment
import com.valtavio.consumer.features.accounts.views.SavingsAccountsFragment
import com.valtavio.consumer.features.allocations.models.Allocation
import com.valtavio.consumer.features.allocations.viewmodels.AllocationsViewModel
import com.valtavio.consumer.features.authentication.views.ChangePasswordFragment
import com.valtavio.consumer.features.authentication.views.ChangePasswordFragmentOnClickListener
import com.valtavio.consumer.features.authentication.views.LoginFragment
import com.valtavio.consumer.features.giftcards.models.GiftCard
import com.valtavio.consumer.features.giftcards.viewmodels.GiftCardDetailsViewModel
import com.valtavio.consumer.features.giftcards.views.BuyGiftCardView3ExternalSyntheticLambda2
import com.valtavio.consumer.features.giftcards.views.GiftCardDetailsActivity
import com.valtavio.consumer.features.help.ContactAdapter
import com.valtavio.consumer.features.invitations.InviteUserFragment
import com.valtavio.consumer.features.invitations.InviteUserFragmentExternalSyntheticLambda0
import com.valtavio.consumer.features.invitations.InviteUserFragmentExternalSyntheticLambda1
import com.valtavio.consumer.features.linkedbank.VerifyBankAccountFragment
import com.valtavio.consumer.features.linkedbank.VerifyBankAccountFragmentExternalSyntheticLambda0
import com.valtavio.consumer.features.linkedbank.VerifyBankAccountFragmentExternalSyntheticLambda1
import com.valtavio.consumer.features.linkedbank.models.BankAccount
import com.valtavio.consumer.features.linkedcards.views.LinkCardFragment
import com.valtavio.consumer.features.merchants.models.Merchant
import com.valtavio.consumer.features.merchants.models.MerchantGroup
import com.valtavio.consumer.features.merchants.viewmodels.MerchantDetailsViewModel
import com.valtavio.consumer.features.merchants.viewmodels.MerchantDetailsViewModelGiftCardsObserver
import com.valtavio.consumer.features.merchants.viewmodels.MerchantGroupDetailsViewModel
import com.valtavio.consumer.features.merchants.views.MerchantDetailsActivity
import com.valtavio.consumer.features.merchants.views.MerchantDetailsFragment
import com.valtavio.consumer.features.merchants.views.MerchantGroupDetailsFragment
import com.valtavio.consumer.features.merchants.views.ShopActivity
import com.valtavio.consumer.features.profile.ProfileHeaderView
import com.valtavio.consumer.features.profile.ProfileViewModel
import com.valtavio.consumer.features.reservations.models.Reservation
import com.valtavio.consumer.features.reservations.views.ReservationDetailsFragment
import com.valtavio.consumer.features.reservations.views.ReservationsListFragment
import com.valtavio.consumer.features.shared.BaseActivity
import com.valtavio.consumer.features.terms.TermsAdapter
import com.valtavio.consumer.features.transfer.views.TransferSearchFragment
import com.valtavio.consumer.features.wallet.viewmodels.WalletViewModel
import com.valtavio.consumer.networking.NetworkResource
import com.valtavio.consumer.networking.NetworkStatus
import com.valtavio.consumer.utilities.UiUtils
import java.math.BigDecimal
import java.util.regex.Pattern
import timber.log.Timber

/**
 * Shared LiveData observer; [classId] selects which screen's handler runs for the captured owner.
 */
class MoreFragmentExternalSyntheticLambda5 private constructor(private val classId: Int, private val captured: Any) : Observer<Any?> {
    /**
     * Each constructor binds its owner type to one fixed id, and the matching branch in onChanged
     * casts captured back to that same type. Giving two owner types the same id would send one of
     * them into a branch whose cast throws ClassCastException.
     */
    constructor(fragment: SavingsAccountDetailsFragment) : this(1, fragment)

    constructor(fragment: SavingsAccountsFragment) : this(2, fragment)

    constructor(model: AllocationsViewModel) : this(3, model)

    constructor(fragment: ChangePasswordFragment) : this(4, fragment)

    constructor(fragment: LoginFragment) : this(5, fragment)

    constructor(model: GiftCardDetailsViewModel) : this(6, model)

    constructor(activity: GiftCardDetailsActivity) : this(7, activity)

    constructor(adapter: ContactAdapter) : this(8, adapter)

    constructor(fragment: InviteUserFragment) : this(9, fragment)

    constructor(fragment: VerifyBankAccountFragment) : this(10, fragment)

    constructor(fragment: LinkCardFragment) : this(11, fragment)

    constructor(model: MerchantDetailsViewModel) : this(12, model)

    constructor(model: MerchantGroupDetailsViewModel) : this(13, model)

    constructor(activity: MerchantDetailsActivity) : this(14, activity)

    constructor(fragment: MerchantDetailsFragment) : this(15, fragment)

    constructor(fragment: MerchantGroupDetailsFragment) : this(16, fragment)

    constructor(activity: ShopActivity) : this(17, activity)

    /**
     * MoreViewAdapter takes id 0 although it is declared among the later constructors; declaration
     * order has no effect, only the id decides the branch.
     */
    constructor(adapter: MoreViewAdapter) : this(0, adapter)

    constructor(view: ProfileHeaderView) : this(18, view)

    constructor(model: ProfileViewModel) : this(19, model)

    constructor(fragment: ReservationDetailsFragment) : this(20, fragment)

    constructor(fragment: ReservationsListFragment) : this(21, fragment)

    constructor(adapter: TermsAdapter) : this(22, adapter)

    constructor(fragment: TransferSearchFragment) : this(23, fragment)

    /**
     * Id 24 has no branch of its own in onChanged and is handled by the final else, which also
     * catches any id outside 0 to 23.
     */
    constructor(model: WalletViewModel) : this(24, model)

    /**
     * Every branch ends in a return, so exactly one handler runs per emission. Casts of o to
     * NetworkResource or String are checked when they run, while the element types of List and
     * HashMap casts are not checked there.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onChanged(o: Any?) {
        // s is used only by branch 12, where it receives the merchant group guid; it stays null
        // when that branch gets no Merchant.
        var s: String? = null
        when (this.classId) {
            0 -> {
                val adapter = this.captured as MoreViewAdapter
                // Only the List class is checked at runtime, and a null o fails this cast because
                // the target type is non-null.
                val list = o as List<Nothing>
                adapter.items = list
                // The whole list is replaced instead of edited, so the full refresh is requested
                // rather than per-item change calls.
                adapter.notifyDataSetChanged()
                return
            }
            1 -> {
                val fragment = this.captured as SavingsAccountDetailsFragment
                val resource = o as NetworkResource<*>?
                fragment.handleNetworkStatus(resource?.status)
                val status = resource?.status
                // A null resource has no status; only SUCCESS goes on to read data.
                if (status != NetworkStatus.SUCCESS) {
                    return
                }
                // Reaching here means resource was non-null, because a null resource has no status
                // and returns above.
                val data = resource!!.data as Account?
                if (data == null) {
                    return
                }
                fragment.nameTextView.setText(data.getName())
                fragment.balanceView.setAmount(UiUtils.formatDollarAmount(data.getBalance()))
                fragment.totalRaisedView.setAmount(UiUtils.formatDollarAmount(data.getTotalRaised()))
                fragment.allocationView.setAmount(fragment.getString(R.string.savings_account_details_allocation_percent, data.getAllocationPercentage()))
                // The target row and graph appear only for a positive target. A null, zero or
                // negative target hides both with View.GONE (8); a target of 500 shows both and
                // gives getPercentFunded to the graph.
                if (data.getTargetAmount() == null || data.getTargetAmount().compareTo(BigDecimal.ZERO) <= 0) {
                    fragment.targetAmountView.setVisibility(8)
                    fragment.graphView.setVisibility(8)
                } else {
                    fragment.targetAmountView.setAmount(UiUtils.formatDollarAmount(data.getTargetAmount()))
                    fragment.graphView.update(data.getPercentFunded())
                    // Visibility is set back to VISIBLE (0) because an earlier emission with no
                    // target may have hidden these views.
                    fragment.targetAmountView.setVisibility(0)
                    fragment.graphView.setVisibility(0)
                }
                return
            }
            2 -> {
                val fragment = this.captured as SavingsAccountsFragment
                // This cast is non-null, so a null emission throws here instead of being treated
                // as missing data.
                val resource = o as NetworkResource<*>
                fragment.handleNetworkStatus(resource.status)
                when (resource.status) {
                    NetworkStatus.SUCCESS -> {
                        // The switch shows the negation of the Boolean payload: true leaves it
                        // unchecked, false checks it. A SUCCESS with null data throws at this
                        // cast.
                        fragment.pauseSwitch.setChecked(!(resource.data as Boolean))
                        return
                    }
                    else -> return
                }
            }
            3 -> {
                val model = this.captured as AllocationsViewModel
                val resource = o as NetworkResource<*>?
                val status = resource?.status
                // SUCCESS splits the list, LOADING posts loading, and anything else posts an error
                // that carries the original status, or UNKNOWN for a null resource.
                if (status != NetworkStatus.SUCCESS) {
                    if (status != NetworkStatus.LOADING) {
                        val spendingAccountAllocationLiveData = model.spendingAccountAllocationLiveData
                        if (spendingAccountAllocationLiveData != null) {
                            spendingAccountAllocationLiveData.setValue(NetworkResource.error(status ?: NetworkStatus.UNKNOWN, null as String?, null))
                        }
                    } else {
                        val spendingAccountAllocationLiveData = model.spendingAccountAllocationLiveData
                        if (spendingAccountAllocationLiveData != null) {
                            spendingAccountAllocationLiveData.setValue(NetworkResource.loading(null))
                        }
                    }
                } else {
                    // Every allocation goes into the list except those with accountTypeId 4. If
                    // several have that id, only the last one seen is kept for
                    // spendingAccountAllocationLiveData.
                    val list = ArrayList<Allocation>()
                    var allocation = null as Allocation?
                    for (allocation1 in resource!!.data as List<Allocation>) {
                        if (allocation1.getAccountTypeId() == 4) {
                            allocation = allocation1
                        } else {
                            list.add(allocation1)
                        }
                    }
                    // allocationsLiveData is updated only when that allocation was found;
                    // otherwise the list from an earlier emission stays and an UNKNOWN error is
                    // posted instead. Example: ids [1, 4, 2] post the id-4 item as success and [1,
                    // 2] as the list.
                    if (allocation != null) {
                        val spendingAccountAllocationLiveData2 = model.spendingAccountAllocationLiveData
                        if (spendingAccountAllocationLiveData2 != null) {
                            spendingAccountAllocationLiveData2.setValue(NetworkResource.success(allocation))
                        }
                        model.allocationsLiveData.setValue(list)
                    } else {
                        val spendingAccountAllocationLiveData3 = model.spendingAccountAllocationLiveData
                        if (spendingAccountAllocationLiveData3 != null) {
                            spendingAccountAllocationLiveData3.setValue(NetworkResource.error(NetworkStatus.UNKNOWN, null as String?, null))
                        }
                    }
                }
                return
            }
            4 -> {
                val fragment = this.captured as ChangePasswordFragment
                val resource = o as NetworkResource<*>
                // Here LOADING calls verifyForgotPasswordGuid on the view model, SUCCESS does
                // nothing, and every other status opens the error dialog. A null emission fails
                // the non-null cast above.
                when (resource.status) {
                    NetworkStatus.LOADING -> {
                        fragment.changePasswordViewModel.verifyForgotPasswordGuid()
                        return
                    }
                    NetworkStatus.SUCCESS -> {
                        return
                    }
                    else -> {
                        // requireActivity throws IllegalStateException if the fragment is no
                        // longer attached, so the dialog is only built for an attached fragment.
                        val builder2 = AlertDialog.Builder(fragment.requireActivity())
                        builder2.setMessage(R.string.change_password_error_message)
                        builder2.setPositiveButton(R.string.change_password_error_button_positive, ChangePasswordFragmentOnClickListener(0, fragment))
                        builder2.setNegativeButton(R.string.change_password_error_button_negative, InviteUserFragmentExternalSyntheticLambda0(fragment))
                        builder2.create().show()
                        return
                    }
                }
            }
            5 -> {
                val fragment = this.captured as LoginFragment
                val resource = o as NetworkResource<*>?
                val status3 = resource?.status
                // A null resource takes the else path, as does any failed login, so both show the
                // login error toast.
                when (status3) {
                    // No login attempt (signed out, or the session expired): the button state is
                    // left unchanged.
                    NetworkStatus.UNKNOWN, NetworkStatus.UNAUTHORIZED -> {
                    }
                    NetworkStatus.LOADING -> {
                        fragment.loginButton.showLoading(true)
                    }
                    NetworkStatus.SUCCESS -> {
                        fragment.loginButton.showLoading(false)
                    }
                    else -> {
                        fragment.loginButton.showLoading(false)
                        // Duration 1 is Toast.LENGTH_LONG; a null resource also lands here and
                        // gets the same toast.
                        Toast.makeText(fragment.requireActivity(), R.string.login_error, 1).show()
                    }
                }
                return
            }
            6 -> {
                val model = this.captured as GiftCardDetailsViewModel
                val s1 = o as String?
                model.merchantsRepository.getMerchantGroup(s1!!)
                return
            }
            7 -> {
                val activity = this.captured as GiftCardDetailsActivity
                val resource = o as NetworkResource<*>?
                activity.handleNetworkStatus(resource?.status)
                val status4 = resource?.status
                if (status4 != NetworkStatus.SUCCESS) {
                    return
                }
                // Only SUCCESS reaches this point. The payload is taken as a non-null list
                // of gift cards.
                val giftCards = resource!!.data as List<GiftCard>
                // An empty list closes the activity with finishAfterTransition instead of showing
                // a screen with no cards.
                if (giftCards.size > 0) {
                    activity.giftCardsAdapter.updateGiftCards(giftCards)
                    var indexOf = 0
                    // Without a starting guid the first card stays selected and indexOf remains 0,
                    // so no scroll happens.
                    var item = activity.giftCardsAdapter.getItem(0)
                    if (!TextUtils.isEmpty(activity.startingGiftCardGuid)) {
                        // indexOf relies on GiftCard.equals matching an instance built only from
                        // the guid. A guid that is not found gives -1, which falls back to the
                        // first item, so the label computed below shows 1.
                        indexOf = giftCards.indexOf(GiftCard(activity.startingGiftCardGuid!!))
                        if (indexOf < 0) indexOf = 0
                        activity.recyclerView.scrollToPosition(indexOf)
                        item = activity.giftCardsAdapter.getItem(indexOf)
                    }
                    // The label is one-based: the card at index 2 of 5 shows as 3 of 5.
                    activity.pageTextView.setText(activity.resources.getString(R.string.gift_card_details_card_number, Integer.valueOf(indexOf + 1), Integer.valueOf(activity.giftCardsAdapter.getItemCount())))
                    // The balance line is written only when both balance and balance date are
                    // present; otherwise the text view keeps whatever it showed before.
                    if (item.getBalance() != null && !TextUtils.isEmpty(item.getBalanceDate())) {
                        activity.balanceTextView.setText(activity.resources.getString(R.string.gift_card_details_balance, UiUtils.formatDollarAmount(item.getBalance()), UiUtils.formatDateTimeForDate(item.getBalanceDate(), false)))
                    }
                } else {
                    activity.finishAfterTransition()
                }
                return
            }
            8 -> {
                // Same full list swap and refresh as branch 0, applied to ContactAdapter.
                val adapter2 = this.captured as ContactAdapter
                val list2 = o as List<Nothing>
                adapter2.items = list2
                adapter2.notifyDataSetChanged()
                return
            }
            9 -> {
                val fragment = this.captured as InviteUserFragment
                val networkStatus = o as NetworkStatus?
                // LOADING shows loading and SUCCESS shows the success dialog. Everything else,
                // including a null status, shows the error dialog.
                if (networkStatus != NetworkStatus.LOADING) {
                    if (networkStatus != NetworkStatus.SUCCESS) {
                        // Loading is switched off before either dialog opens, so the button is
                        // back to its normal state under the dialog.
                        fragment.button.showLoading(false)
                        // The error dialog carries a title and a message, while the success dialog
                        // below carries only a message.
                        AlertDialog.Builder(fragment.requireContext()).setTitle(R.string.invite_users_error_title).setMessage(R.string.invite_users_error_message).setPositiveButton(R.string.invite_users_error_button, InviteUserFragmentExternalSyntheticLambda1.INSTANCE).create().show()
                    } else {
                        fragment.button.showLoading(false)
                        AlertDialog.Builder(fragment.requireContext()).setMessage(R.string.invite_users_success).setPositiveButton(R.string.invite_users_success_button, InviteUserFragmentExternalSyntheticLambda0(fragment)).create().show()
                    }
                } else {
                    fragment.button.showLoading(true)
                }
                return
            }
            10 -> {
                val fragment = this.captured as VerifyBankAccountFragment
                val networkResource = o as NetworkResource<*>?
                if (networkResource != null) {
                    fragment.handleNetworkStatus(networkResource.status)
                    // Loading is switched off first and back on only for LOADING, so every other
                    // status leaves the button idle.
                    fragment.button.showLoading(false)
                    if (NetworkStatus.LOADING == networkResource.status) {
                        fragment.button.showLoading(true)
                    } else if (NetworkStatus.BAD_REQUEST == networkResource.status || NetworkStatus.INTERNAL_SERVER_ERROR == networkResource.status) {
                        Toast.makeText(fragment.requireActivity(), R.string.shared_error_generic_full, 1).show()
                    }
                    // Data is read whatever the status is, so a LOADING or error resource that
                    // still carries a BankAccount is rendered as well.
                    val data = networkResource.data as BankAccount?
                    if (data != null) {
                        // A non-verifiable account gets a non-cancelable dialog from a custom
                        // layout, with the last four account digits filled into its body text.
                        if (!data.isVerifiable) {
                            val dialogBuilder = AlertDialog.Builder(fragment.requireActivity())
                            val lastFourAccountNumber = data.lastFourAccountNumber
                            val bodyText = fragment.requireContext().getString(R.string.link_bank_success_body, lastFourAccountNumber)
                            val dialogView = fragment.layoutInflater.inflate(R.layout.dialog_alert_link_bank_success, null)
                            (dialogView.findViewById<View>(R.id.link_bank_success_body_tv) as TextView).text = bodyText
                            dialogBuilder.setView(dialogView)
                            dialogBuilder.setCancelable(false)
                            dialogBuilder.setNegativeButton("Delete Bank Account", VerifyBankAccountFragmentExternalSyntheticLambda0(fragment, 0))
                            dialogBuilder.setPositiveButton(R.string.ok, VerifyBankAccountFragmentExternalSyntheticLambda1(fragment, 1))
                            val alertDialog = dialogBuilder.create()
                            // The show listener is attached before show() so it is in place when
                            // the dialog first appears.
                            alertDialog.setOnShowListener(BuyGiftCardView3ExternalSyntheticLambda2(alertDialog, 1))
                            alertDialog.show()
                        } else {
                            // Statuses 0 and 1 and statuses 3 and 4 write the same instruction
                            // text; 2 shows the success message, and any other value returns
                            // without changing the view.
                            when (data.verificationStatus) {
                                0, 1 -> {
                                    // matches() needs the whole name to be four digits: "1234"
                                    // uses the no-nickname text with the name as argument, "Main"
                                    // uses the regular instructions, and a null name uses the
                                    // no-nickname text without an argument.
                                    val pattern = Pattern.compile("\\d{4}")
                                    val bankAccountName = data.bankName
                                    if (bankAccountName != null) {
                                        if (pattern.matcher(data.bankName).matches()) {
                                            fragment.explanationTextView.setText(fragment.getString(R.string.verify_bank_instructions_no_nickname, data.bankName))
                                        } else {
                                            fragment.explanationTextView.setText(fragment.getString(R.string.verify_bank_instructions, data.bankName))
                                        }
                                    } else {
                                        fragment.explanationTextView.setText(fragment.getString(R.string.verify_bank_instructions_no_nickname))
                                    }
                                }
                                2 -> {
                                    fragment.displaySuccessMessage()
                                }
                                3, 4 -> {
                                    // Same four-digit check and text choice as for statuses 0 and
                                    // 1.
                                    val pattern2 = Pattern.compile("\\d{4}")
                                    val bankAccountName2 = data.bankName
                                    if (bankAccountName2 != null) {
                                        if (pattern2.matcher(data.bankName).matches()) {
                                            fragment.explanationTextView.setText(fragment.getString(R.string.verify_bank_instructions_no_nickname, data.bankName))
                                        } else {
                                            fragment.explanationTextView.setText(fragment.getString(R.string.verify_bank_instructions, data.bankName))
                                        }
                                    } else {
                                        fragment.explanationTextView.setText(fragment.getString(R.string.verify_bank_instructions_no_nickname))
                                    }
                                }
                                else -> return
                            }
                        }
                    } else {
                        Timber.e("bankAccount is null")
                    }
                } else {
                    Timber.e("bankAccountNetworkResource is null")
                }
                return
            }
            11 -> {
                val fragment = this.captured as LinkCardFragment
                val networkResource = o as NetworkResource<*>?
                fragment.handleNetworkStatus(networkResource?.status)
                val status5 = networkResource?.status
                // A null resource, or any status not listed below, falls through to the generic
                // toast after the when.
                when (status5) {
                    NetworkStatus.SUCCESS -> {
                        fragment.button.showLoading(false)
                        val dialogBuilder2 = AlertDialog.Builder(fragment.requireContext())
                        val dialogView2 = LayoutInflater.from(fragment.requireContext()).inflate(R.layout.dialog_alert_link_card_success, null)
                        val body = dialogView2.findViewById<View>(R.id.link_card_success_body_tv) as TextView
                        // replaceCard picks the replacement wording over the first-link wording,
                        // and cardIsVisa then picks one of the two card-brand variants within
                        // each, giving four possible body texts.
                        if (fragment.linkCardViewModel.replaceCard) {
                            body.text = if (fragment.cardIsVisa) fragment.getString(R.string.expired_card_replace_success_body_visa) else fragment.getString(R.string.expired_card_replace_success_body_mastercard)
                        } else {
                            body.text = if (fragment.cardIsVisa) fragment.getString(R.string.link_card_success_body_visa) else fragment.getString(R.string.link_card_success_body_mastercard)
                        }
                        dialogBuilder2.setView(dialogView2).setCancelable(false).setPositiveButton(R.string.ok, InviteUserFragmentExternalSyntheticLambda0(fragment)).create().show()
                        return
                    }
                    NetworkStatus.LOADING -> {
                        fragment.button.showLoading(true)
                        return
                    }
                    // UNKNOWN returns without touching the button or showing anything.
                    NetworkStatus.UNKNOWN -> {
                        return
                    }
                    // CONFLICT and BAD_REQUEST show their message on the card number field instead
                    // of as a toast, and return before the generic toast below.
                    NetworkStatus.CONFLICT -> {
                        fragment.button.showLoading(false)
                        fragment.cardNumberTextInputLayout.setError(fragment.getString(R.string.link_card_number_error_already_linked))
                        return
                    }
                    NetworkStatus.BAD_REQUEST -> {
                        fragment.button.showLoading(false)
                        fragment.cardNumberTextInputLayout.setError(fragment.getString(R.string.link_card_number_error_incorrect_format))
                        return
                    }
                    else -> {}
                }
                // Reached for a null resource and for statuses without their own case, such as
                // UNAUTHORIZED or INTERNAL_SERVER_ERROR.
                fragment.button.showLoading(false)
                Toast.makeText(fragment.getActivity(), R.string.shared_error_generic_full, 1).show()
                return
            }
            12 -> {
                val model = this.captured as MerchantDetailsViewModel
                val resource = o as NetworkResource<*>?
                val status6 = resource?.status
                if (status6 != NetworkStatus.SUCCESS) {
                    return
                }
                // Each SUCCESS builds a new gift cards observer around this resource and stores it
                // on the model before subscribing, so the model field holds only the latest one.
                model.giftCardsObserver = MerchantDetailsViewModelGiftCardsObserver(model, resource!!)
                val giftCardsRepository = model.giftCardsRepository
                val data = resource.data as Merchant?
                if (data != null) {
                    s = data.merchantGroupGuid
                }
                // The group guid comes from the Merchant. Null data leaves s null, and the !!
                // throws before getGiftCards is called.
                giftCardsRepository.getGiftCards(s!!).subscribe(model.giftCardsObserver!!)
                return
            }
            13 -> {
                val model = this.captured as MerchantGroupDetailsViewModel
                val s2 = o as String?
                model.merchantsRepository.getMerchantGroup(s2!!)
                return
            }
            14 -> {
                val activity = this.captured as MerchantDetailsActivity
                val resource = o as NetworkResource<*>?
                activity.handleNetworkStatus(resource?.status)
                val status7 = resource?.status
                if (status7 != NetworkStatus.SUCCESS) {
                    return
                }
                // The non-null Merchant cast means a SUCCESS with null data throws; only the
                // merchant group guid is handed to buyGiftCardViewModel.
                activity.buyGiftCardViewModel.setMerchantGroupGuid((resource!!.data as Merchant).merchantGroupGuid)
                return
            }
            15 -> {
                val fragment = this.captured as MerchantDetailsFragment
                val resource = o as NetworkResource<*>?
                fragment.handleNetworkStatus(resource?.status)
                val status8 = resource?.status
                if (status8 != NetworkStatus.SUCCESS) {
                    return
                }
                val data = resource!!.data as List<Nothing>
                // Only SUCCESS data reaches the adapter; any other status leaves its current
                // content as it is.
                fragment.merchantDetailsAdapter.updateData(data)
                return
            }
            16 -> {
                val fragment = this.captured as MerchantGroupDetailsFragment
                val resource = o as NetworkResource<*>
                fragment.handleNetworkStatus(resource.status)
                when (resource.status) {
                    NetworkStatus.SUCCESS -> {
                        // The title is set only when the host activity is a BaseActivity, while
                        // the adapter is updated in either case.
                        if (fragment.getActivity() is BaseActivity) {
                            val activity = fragment.getActivity()
                            (activity as BaseActivity).setActionBarTitle((resource.data as MerchantGroup).getName())
                        }
                        fragment.merchantGroupDetailsAdapter.updateMerchantGroup(resource.data as MerchantGroup)
                        return
                    }
                    else -> return
                }
            }
            17 -> {
                val activity2 = this.captured as ShopActivity
                val resource2 = o as NetworkResource<*>
                activity2.handleNetworkStatus(resource2.status)
                if (resource2.status == NetworkStatus.SUCCESS) {
                    val paymentCards = resource2.data as List<*>?
                    if (paymentCards != null && !paymentCards.isEmpty()) {
                        activity2.hideNoLinkedCardsWarning()
                        return
                    }
                    activity2.showNoLinkedCardsWarning()
                    return
                }
                return
            }
            18 -> {
                val headerView = this.captured as ProfileHeaderView
                val s3 = o as String?
                headerView.accountNumberTypeView.setText(headerView.getResources().getString(R.string.profile_account_number, s3))
                return
            }
            19 -> {
                val model2 = this.captured as ProfileViewModel
                // The cast checks only that o is a HashMap; keys and values are checked when they
                // are read below.
                val attributesMap = o as HashMap<Int, NetworkResource<*>>
                // Only key 10 is read: its resource data is cast to AccountAttribute and its value
                // is posted. A map without key 10 leaves the LiveData untouched.
                if (attributesMap.containsKey(10)) {
                    val cardNumberLastFourLiveData2 = model2.cardNumberLastFourLiveData
                    if (cardNumberLastFourLiveData2 != null) {
                        // setValue is allowed here because LiveData calls its observers on the
                        // main thread.
                        cardNumberLastFourLiveData2.setValue((attributesMap.get(10)!!.data as AccountAttribute).value)
                        return
                    }
                    return
                }
                return
            }
            20 -> {
                val fragment = this.captured as ReservationDetailsFragment
                val networkResource = o as NetworkResource<*>?
                fragment.handleNetworkStatus(networkResource?.status)
                val status9 = networkResource?.status
                if (status9 != NetworkStatus.SUCCESS) {
                    return
                }
                // As in branch 16, the title is set only for a BaseActivity host, and the adapter
                // update below runs either way.
                if (fragment.getActivity() is BaseActivity) {
                    val activity3 = fragment.getActivity()
                    (activity3 as BaseActivity).setActionBarTitle((networkResource!!.data as Reservation).merchantName)
                }
                // networkResource is non-null at this point, because a null resource has no status
                // and returned above.
                fragment.reservationDetailsAdapter.updateData(networkResource!!.data as Reservation)
                return
            }
            21 -> {
                val fragment = this.captured as ReservationsListFragment
                val networkResource = o as NetworkResource<*>?
                fragment.handleNetworkStatus(networkResource?.status)
                val status10 = networkResource?.status
                if (status10 != NetworkStatus.SUCCESS) {
                    return
                }
                // dataLoaded is set to true before update is called, so the adapter already sees
                // the flag when it handles the new list.
                fragment.reservationsAdapter.dataLoaded = true
                fragment.reservationsAdapter.update(networkResource!!.data as List<Nothing>)
                return
            }
            22 -> {
                // Same full list swap and refresh as branch 0, applied to TermsAdapter.
                val adapter3 = this.captured as TermsAdapter
                val list3 = o as List<Nothing>
                adapter3.items = list3
                adapter3.notifyDataSetChanged()
                return
            }
            23 -> {
                val fragment = this.captured as TransferSearchFragment
                val resource3 = o as NetworkResource<*>
                fragment.handleNetworkStatus(resource3.status)
                when (resource3.status) {
                    NetworkStatus.SUCCESS -> {
                        // The refresh is requested right after setUsers, once the new users are in
                        // place; other statuses leave the list as it is.
                        fragment.transferSearchAdapter.setUsers(resource3.data as List<Nothing>)
                        fragment.transferSearchAdapter.notifyDataSetChanged()
                        return
                    }
                    else -> return
                }
            }
            else -> {
                // Runs for id 24 and for any id that no earlier branch matched.
                val model3 = this.captured as WalletViewModel
                val attributesMap2 = o as HashMap<Int, NetworkResource<*>>
                // Only key 18 is read; a map without it leaves showOrderDebitCardLiveData
                // unchanged.
                if (attributesMap2.containsKey(18)) {
                    val showOrderDebitCardLiveData = model3.showOrderDebitCardLiveData
                    if (showOrderDebitCardLiveData != null) {
                        // The flag is true unless the attribute value is exactly the string "1".
                        // Values such as "0", "true", or null all give true.
                        showOrderDebitCardLiveData.setValue((attributesMap2.get(18)!!.data as AccountAttribute).value != "1")
                    }
                    return
                }
                return
            }
        }
    }
}
