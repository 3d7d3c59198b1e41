/*
 * Routes LiveData emissions from many screens and view models through one Observer class that
 * dispatches on an integer chosen by the constructor overload. Each secondary constructor pairs
 * one target type with its own classId from 0 to 27. In onChanged, the branch for that id casts
 * target and the emitted value to the types it expects. Most UI branches pass the NetworkResource
 * status to the target's handleNetworkStatus and act on the data only on SUCCESS. View model
 * branches instead start repository loads and sometimes store a new observer on the target, so
 * that field is written here before the subscription is made.
 */
package com.valtavio.consumer.features.terms

import android.graphics.drawable.PictureDrawable
import android.text.TextUtils
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.Observer
import com.valtavio.consumer.R
import com.valtavio.consumer.data.models.Features
import com.valtavio.consumer.features.accounts.models.AccountAttribute
import com.valtavio.consumer.features.accounts.models.SpendingAccount
import com.valtavio.consumer.features.accounts.views.SavingsAccountsFragment
import com.valtavio.consumer.features.authentication.models.VerifyEmailData
import com.valtavio.consumer.features.authentication.views.ChangePasswordFragment
import com.valtavio.consumer.features.authentication.views.ChangePasswordFragmentOnClickListener
import com.valtavio.consumer.features.authentication.views.LoginActivity
import com.valtavio.consumer.features.authentication.views.LoginFragment
import com.valtavio.consumer.features.authentication.views.VerifyEmailFragment
import com.valtavio.consumer.features.dashboard.viewmodels.DashboardViewModel
import com.valtavio.consumer.features.dashboard.views.DashboardFragment
import com.valtavio.consumer.features.giftcards.models.GiftCard
import com.valtavio.consumer.features.giftcards.viewmodels.GiftCardDetailsViewModel
import com.valtavio.consumer.features.giftcards.viewmodels.GiftCardDetailsViewModelObserver
import com.valtavio.consumer.features.giftcards.views.GiftCardDetailsActivity
import com.valtavio.consumer.features.help.ContactActivity
import com.valtavio.consumer.features.help.ContactAdapter
import com.valtavio.consumer.features.help.ContactFragment
import com.valtavio.consumer.features.linkedbank.VerifyBankAccountFragment
import com.valtavio.consumer.features.linkedbank.VerifyBankAccountFragmentObserver2
import com.valtavio.consumer.features.linkedbank.networking.VerifyBankAccountRequest
import com.valtavio.consumer.features.linkedcards.models.CardToLink
import com.valtavio.consumer.features.linkedcards.views.LinkCardFragment
import com.valtavio.consumer.features.merchants.models.Merchant
import com.valtavio.consumer.features.merchants.models.MerchantGroup
import com.valtavio.consumer.features.merchants.viewmodels.MerchantDetailsViewModel
import com.valtavio.consumer.features.merchants.viewmodels.MerchantDetailsViewModelObserver
import com.valtavio.consumer.features.merchants.viewmodels.MerchantGroupDetailsViewModel
import com.valtavio.consumer.features.merchants.viewmodels.MerchantGroupDetailsViewModelObserver
import com.valtavio.consumer.features.merchants.views.MerchantGroupDetailsFragment
import com.valtavio.consumer.features.merchants.views.ShopSearchActivity
import com.valtavio.consumer.features.navigation.MainToolbarDelegateDefault
import com.valtavio.consumer.features.navigation.ToolbarDelegateImageOnlySvg
import com.valtavio.consumer.features.profile.ProfileViewModel
import com.valtavio.consumer.features.reservations.models.Reservation
import com.valtavio.consumer.features.reservations.views.ReservationDetailsFragment
import com.valtavio.consumer.features.reservations.views.ReservationsListFragment
import com.valtavio.consumer.features.search.SuggestionsFragment
import com.valtavio.consumer.features.search.models.Suggestion
import com.valtavio.consumer.features.search.models.SearchShop
import com.valtavio.consumer.features.settings.SettingsFragment
import com.valtavio.consumer.features.transfer.viewmodels.TransferSearchViewModel
import com.valtavio.consumer.features.transfer.views.TransferSearchFragment
import com.valtavio.consumer.features.wallet.viewmodels.TransactionHistoryViewModel
import com.valtavio.consumer.features.wellness.models.WellnessResources
import com.valtavio.consumer.features.wellness.views.WellnessActivity
import com.valtavio.consumer.networking.NetworkResource
import com.valtavio.consumer.networking.NetworkStatus
import com.valtavio.consumer.utilities.GlideApp
import com.valtavio.consumer.utilities.UiUtils
import com.valtavio.consumer.utilities.svg.SvgSoftwareLayerSetter
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

/**
 * The primary constructor is private, so an instance can only come from one of the typed
 * constructors and classId always matches the runtime type of target.
 */
class TermsFragmentObserver private constructor(val classId: Int, val target: Any): Observer<Any?> {

    constructor(target: TermsFragment) : this(0, target)
    constructor(target: SavingsAccountsFragment) : this(1, target)
    constructor(target: ChangePasswordFragment) : this(2, target)
    constructor(target: LoginActivity) : this(3, target)
    constructor(target: LoginFragment) : this(4, target)
    constructor(target: VerifyEmailFragment) : this(5, target)
    constructor(target: DashboardViewModel) : this(6, target)
    constructor(target: DashboardFragment) : this(7, target)
    constructor(target: GiftCardDetailsViewModel) : this(8, target)
    constructor(target: GiftCardDetailsActivity) : this(9, target)
    constructor(target: ContactFragment) : this(10, target)
    constructor(target: ContactAdapter) : this(11, target)
    constructor(target: VerifyBankAccountFragment) : this(12, target)
    constructor(target: LinkCardFragment) : this(13, target)
    constructor(target: MerchantDetailsViewModel) : this(14, target)
    constructor(target: MerchantGroupDetailsViewModel) : this(15, target)
    constructor(target: MerchantGroupDetailsFragment) : this(16, target)
    constructor(target: ShopSearchActivity) : this(17, target)
    constructor(target: MainToolbarDelegateDefault) : this(18, target)
    constructor(target: ProfileViewModel) : this(19, target)
    constructor(target: ReservationDetailsFragment) : this(20, target)
    constructor(target: ReservationsListFragment) : this(21, target)
    constructor(target: SuggestionsFragment) : this(22, target)
    constructor(target: SettingsFragment) : this(23, target)
    constructor(target: TransferSearchViewModel) : this(24, target)
    constructor(target: TransferSearchFragment) : this(25, target)
    constructor(target: TransactionHistoryViewModel) : this(26, target)
    constructor(target: WellnessActivity) : this(27, target)

    /**
     * The casts in each branch throw ClassCastException if the LiveData emits a value of another
     * type; there is no else branch because every classId that a constructor can produce has its
     * own case.
     */
    override fun onChanged(obj: Any?) {
        when(classId) {
            // Same behavior as TermsFragment's own loadingState observer: true shows the spinner,
            // false makes it INVISIBLE.
            0 -> {
                target as TermsFragment
                // A cast to non-null Boolean throws if the LiveData holds null.
                obj as Boolean
                if (obj) {
                    target.view!!.findViewById<ProgressBar>(R.id.loadingview).visibility = View.VISIBLE
                } else {
                    target.view!!.findViewById<ProgressBar>(R.id.loadingview).visibility = View.INVISIBLE
                }

            }
            // The status always goes to handleNetworkStatus first; data is read only on SUCCESS.
            1 -> {
                target as SavingsAccountsFragment
                obj as NetworkResource<*>
                target.handleNetworkStatus(obj.status)
                when (obj.status) {
                    NetworkStatus.SUCCESS -> {
                        // The map's values are listed in insertion order, so the adapter shows the
                        // accounts in the order the map was filled.
                        target.savingsAccountsAdapter.updateData((obj.data as LinkedHashMap<*, *>).values.toList() as List<Nothing>)
                    }
                    else -> {}
                }
            }
            // The button's loading state is cleared first and set again only for LOADING, so every
            // other value leaves it off.
            2 -> {
                target as ChangePasswordFragment
                obj as NetworkStatus?
                target.button.showLoading(false)
                when (obj) {
                    NetworkStatus.LOADING -> {
                        target.button.showLoading(true)
                    }
                    NetworkStatus.SUCCESS -> {
                        // SUCCESS shows a confirmation dialog whose positive button uses the
                        // listener built with id 1 and this fragment.
                        val builder = AlertDialog.Builder(target.requireActivity())
                        builder.setMessage(R.string.change_password_success_message)
                            .setPositiveButton(R.string.change_password_success_button,
                                ChangePasswordFragmentOnClickListener(1, target))

                        builder.create().show()
                    }
                    else -> {
                        // Null and every status other than LOADING and SUCCESS show one toast made
                        // of the generic title and message joined by a space.
                        UiUtils.showToast(target.requireActivity(), target.getString(R.string.shared_error_generic_title) + " " + target.getString(R.string.shared_error_generic_message))
                    }
                }
            }
            // Only SUCCESS navigates; null and every other status are ignored.
            3 -> {
                target as LoginActivity
                obj as NetworkResource<*>?
                when (obj?.status) {
                    NetworkStatus.SUCCESS -> {
                        target.navigateAfterLogin()
                    }
                    else -> {}
                }
            }

            // A null or empty string shows the email input field. A non-empty one shows it as
            // fixed text and hides the input and registration controls.
            4 -> {
                target as LoginFragment
                obj as String?
                if (obj.isNullOrEmpty()) {
                    // Neither branch restores the views that the other branch hides, such as the
                    // logo, so visibility depends on earlier emissions too.
                    target.infoTextView.visibility = View.GONE
                    target.emailTextView.visibility = View.GONE
                    target.emailTextInputLayout.visibility = View.VISIBLE
                    target.logoutTextView.visibility = View.GONE
                } else {
                    target.logoImageView.visibility = View.GONE
                    target.emailTextInputLayout.visibility = View.GONE
                    target.emailTextView.text = obj
                    target.registerTextView.visibility = View.GONE
                    target.registerButton.visibility = View.GONE
                }
            }
            // The emitted value is not read; every emission, including null, triggers verifyEmail.
            5 -> {
                target as VerifyEmailFragment
                obj as VerifyEmailData?
                target.verifyEmailViewModel.verifyEmail()
            }
            // A null search is skipped; any other value starts an in-store merchant load for that
            // search.
            6 -> {
                target as DashboardViewModel
                obj as SearchShop?
                obj?.let {
                    target.merchantsRepository.loadInStoreMerchants(it)
                }
            }
            7 -> {
                target as DashboardFragment
                obj as NetworkResource<*>?
                target.handleNetworkStatus(obj?.status)

                // The status reaches handleNetworkStatus even when null, but obj!! then needs a
                // non-null resource.
                when (obj!!.status) {
                    NetworkStatus.SUCCESS -> {
                        // Accounts are the map's values in insertion order, as in branch 1.
                        target.dashboardAdapter.updateAccounts((obj.data as LinkedHashMap<*, *>).values.toList() as List<Nothing>)
                    }
                    else -> {}
                }
            }
            // The new observer is stored on the view model before subscribing, so the view model
            // keeps a reference to the one now receiving gift card results.
            8 -> {
                target as GiftCardDetailsViewModel
                obj as String?
                target.giftCardsObserver = GiftCardDetailsViewModelObserver(target, obj)

                // obj!! requires a non-null value; it is the same string passed to the observer
                // above.
                target.giftCardsRepository.getGiftCards(obj!!)
                    .subscribe(target.giftCardsObserver!!)
            }
            9 -> {
                target as GiftCardDetailsActivity
                obj as NetworkResource<*>?
                target.handleNetworkStatus(obj?.status)
                when (obj?.status) {
                    NetworkStatus.SUCCESS -> {
                        // The same MerchantGroup gives the title, the instructions text and the
                        // balance controls.
                        target.setActionBarTitle((obj!!.data as MerchantGroup).name)

                        // Only aggregatorId 2 and 4 set instructions; any other value leaves the
                        // previous text in place.
                        when((obj.data as MerchantGroup).aggregatorId) {
                            2 -> {
                                target.instructionsTextView.text = target.getString(R.string.gift_card_details_instructions)
                            }
                            4 -> {
                                target.instructionsTextView.text =
                                    target.getString(R.string.gift_card_details_instructions_print)
                            }
                        }

                        // The balance button and the unavailable message are always set to
                        // opposite visibilities, and INVISIBLE keeps both layout slots reserved.
                        if (obj.data.hasBalanceInquirySupport()) {
                            target.checkBalanceButton.visibility = View.VISIBLE
                            target.checkBalanceUnavailableTextView.visibility = View.INVISIBLE
                        } else {
                            target.checkBalanceButton.visibility = View.INVISIBLE
                            target.checkBalanceUnavailableTextView.visibility = View.VISIBLE
                        }
                    }
                    else -> {}
                }
            }

            // Same pattern as branch 0, on the contact screen's own progress bar.
            10 -> {
                target as ContactFragment
                obj as Boolean
                if (obj) {
                    target.view!!.findViewById<ProgressBar>(R.id.contactLoadingView).visibility = View.VISIBLE
                } else {
                    target.view!!.findViewById<ProgressBar>(R.id.contactLoadingView).visibility = View.INVISIBLE
                }
            }

            11 -> {
                target as ContactAdapter
                // The whole list is replaced and fully redrawn; a null list throws at this cast.
                obj as List<*>
                target.items = obj as List<Features.Feature.FeatureSub>
                target.notifyDataSetChanged()
            }

            // After handleNetworkStatus, the button is reset and set to loading again only for
            // LOADING. BAD_REQUEST and INTERNAL_SERVER_ERROR show a long toast, and other
            // non-success statuses do nothing more.
            12 -> {
                target as VerifyBankAccountFragment
                obj as NetworkResource<*>
                target.handleNetworkStatus(obj.status)
                target.button.showLoading(false)

                when {
                    NetworkStatus.LOADING == obj.status -> target.button.showLoading(true)

                    NetworkStatus.BAD_REQUEST == obj.status || NetworkStatus.INTERNAL_SERVER_ERROR == obj.status -> {
                        Toast.makeText(target.requireActivity(), R.string.shared_error_generic_full, Toast.LENGTH_LONG).show()
                    }

                    NetworkStatus.SUCCESS == obj.status -> {
                        // Checked in order: success without maxAttempts shows the success message.
                        // maxAttempts set opens the contact screen. Otherwise the failure dialog
                        // appears only when both amount fields hold text. For example, a null
                        // response with both amounts filled shows the dialog, and with one field
                        // empty nothing happens.
                        val response: VerifyBankAccountRequest.Response? = obj.data as VerifyBankAccountRequest.Response?
                        if (response != null && response.success && !response.maxAttempts) {
                            target.displaySuccessMessage()
                        } else if (response?.maxAttempts == true) {
                            // The current activity is finished and the contact screen opens with
                            // the max-verification-attempts type.
                            target.requireActivity().finish()
                            target.startActivity(
                                ContactActivity.newIntent(
                                    target.requireContext(),
                                    ContactFragment.Type.TYPE_MAX_VERIFICATION_ATTEMPTS
                                )
                            )
                        } else if (!target.amount1EditText.text.toString().isEmpty() && !target.amount2EditText.text.toString().isEmpty()) {
                            val builder = AlertDialog.Builder(target.requireActivity())
                            builder.setMessage(R.string.verify_bank_failure)
                            builder.setNegativeButton(R.string.verify_bank_failure_button, VerifyBankAccountFragmentObserver2)
                            // Not cancelable, so the dialog can only be closed through its
                            // negative button.
                            builder.setCancelable(false)
                            builder.create().show()
                        }
                    }
                }
            }

            // The card number is set only when it is non-null and non-empty.
            13 -> {
                target as LinkCardFragment
                obj as CardToLink?
                if (obj?.cardNumber != "" && !TextUtils.isEmpty(obj?.cardNumber)) {
                    target?.cardNumberEditText?.setText(obj?.cardNumber)
                }
                // Month and year are joined as decimal text, parsed, and left-padded to four
                // digits. For example, month 3 and year 25 give "325", then 325, then "0325";
                // month 12 and year 25 give "1225". A zero month or year skips this step.
                if (obj != null && obj.expirationMonth != 0 && obj.expirationYear != 0) {
                    val strExpiration =
                        String.format("%04d", Integer.parseInt("" + obj.expirationMonth + "" + obj.expirationYear))
                    target?.expirationDateEditText?.setText(strExpiration)
                }
            }

            14 -> {
                target as MerchantDetailsViewModel
                obj as NetworkResource<*>?
                when (obj?.status) {
                    NetworkStatus.SUCCESS -> {
                        // Elvis binds tighter than ==, so this compares (aggregatorId ?: 0) with
                        // 5; null data or a null id becomes 0 and never loads reservations.
                        if ((obj!!.data as Merchant?)?.aggregatorId ?: 0 == 5) {
                            // The observer is built with this merchant resource and stored on the
                            // view model before the future-reservations subscription starts.
                            target.reservationsObserver = MerchantDetailsViewModelObserver(obj, target)

                            target.reservationsRepository.getFutureReservations()
                                .subscribe(target.reservationsObserver!!)
                        }
                    }
                    else -> {}
                }
            }
            // Same flow as branch 8, with the merchant group details observer in place of the gift
            // card one.
            15 -> {
                target as MerchantGroupDetailsViewModel
                obj as String?
                target.giftCardsObserver = MerchantGroupDetailsViewModelObserver(target, obj)

                target.giftCardsRepository.getGiftCards(obj!!)
                    .subscribe(target.giftCardsObserver!!)
            }

            16 -> {
                target as MerchantGroupDetailsFragment
                obj as NetworkResource<*>?
                target.handleNetworkStatus(obj?.status)
                when (obj?.status) {
                    NetworkStatus.SUCCESS -> {
                        // On SUCCESS the data must be a list of GiftCard and replaces the
                        // adapter's gift cards.
                        target.merchantGroupDetailsAdapter.updateGiftCards(obj!!.data as List<GiftCard>)
                    }
                    else -> {}
                }
            }

            17 -> {
                target as ShopSearchActivity
                obj as SearchShop?
                target.shopSearchView.setSearch(obj!!)
            }

            // No handleNetworkStatus call here; only SUCCESS updates the toolbar balance from the
            // SpendingAccount's balance.
            18 -> {
                target as MainToolbarDelegateDefault
                obj as NetworkResource<*>
                when (obj.status) {
                    NetworkStatus.SUCCESS -> {
                        target.mainToolbar.updateBalance((obj.data as SpendingAccount).balance)
                    }
                    else -> {}
                }
            }

            // Only the entry under key 6 is read; its resource data must be an AccountAttribute.
            // Nothing is written when the map lacks that key or accountNumberLiveData is null.
            19 -> {
                target as ProfileViewModel
                obj as HashMap<*, *>
                if (obj.containsKey(6)) {
                    target.accountNumberLiveData?.value =
                        ((obj.get(6) as NetworkResource<*>).data as AccountAttribute).value
                }
            }

            20 -> {
                target as ReservationDetailsFragment
                obj as NetworkResource<*>?
                target.handleNetworkStatus(obj?.status)
                when (obj?.status) {
                    NetworkStatus.SUCCESS -> {
                        target.reservationDetailsAdapter.updateData(obj!!.data as Merchant)
                    }
                    else -> {}
                }
            }

            21 -> {
                target as ReservationsListFragment
                obj as NetworkResource<*>?
                target.handleNetworkStatus(obj?.status)
                when (obj?.status) {
                    NetworkStatus.SUCCESS -> {
                        // dataLoaded is set before update, so the adapter already sees it as
                        // loaded while applying the list.
                        target.reservationsAdapter.dataLoaded = true
                        target.reservationsAdapter.update(obj!!.data as List<NetworkResource<Reservation>>)
                    }
                    else -> {}
                }
            }

            22 -> {
                target as SuggestionsFragment
                obj as ArrayList<*>?
                target.suggestionsAdapter.suggestions = obj as ArrayList<Suggestion>?
                target.suggestionsAdapter.notifyDataSetChanged()
            }

            23 -> {
                target as SettingsFragment
                obj as List<Features.Feature.FeatureSub>
                // Any sub-feature whose switchId matches the geofence id sets the flag; this
                // branch never sets it back to false.
                for (s in obj) {
                    if (s.switchId == Features.SwitchId.GEOFENCE.id) {
                        target.geofenceVisibility = true
                    }
                }

                // The geofence switch and title are only ever made visible here, so once the flag
                // is true they stay shown on later emissions.
                if (target.geofenceVisibility) {
                    target.view!!.findViewById<SwitchCompat>(R.id.settings_geofence_switch)!!.visibility = View.VISIBLE
                    target.view!!.findViewById<TextView>(R.id.settings_geofence_title)!!.visibility = View.VISIBLE
                }
            }

            24 -> {
                target as TransferSearchViewModel
                obj as String?
                target.usersRepository.getUserSearchResults(obj ?: "")
            }

            25 -> {
                target as TransferSearchFragment
                obj as NetworkResource<*>
                target.handleNetworkStatus(obj?.status)

                // On SUCCESS the users replace the adapter's list, which is then fully redrawn.
                when (obj?.status) {
                    NetworkStatus.SUCCESS -> {
                        target.transferSearchAdapter.setUsers(obj.data as List<Nothing>)
                        target.transferSearchAdapter.notifyDataSetChanged()
                    }
                    else -> {}
                }
            }

            26 -> {
                target as TransactionHistoryViewModel
                obj as String?
                target.transactionHistoryRepository.getTransactions(obj!!)
            }

            27 -> {
                target as WellnessActivity
                obj as NetworkResource<*>
                target.handleNetworkStatus(obj?.status)
                when (obj?.status) {
                    NetworkStatus.SUCCESS -> {
                        // The logo URL from WellnessResources goes through UiUtils.buildImageUrl
                        // before loading.
                        val url = UiUtils.buildImageUrl((obj.data as WellnessResources).logoUrl)

                        // Glide.with(target) ties the request to the activity's lifecycle. The
                        // image is decoded as a PictureDrawable with SvgSoftwareLayerSetter as
                        // listener. The toolbar delegate must be a ToolbarDelegateImageOnlySvg, or
                        // the cast throws.
                        GlideApp.with(target)
                            .`as`(PictureDrawable::class.java)
                            .load(url)
                            .listener(SvgSoftwareLayerSetter())
                            .into((target.toolbarDelegate as ToolbarDelegateImageOnlySvg).logoImageView)
                    }
                    else -> {}
                }
            }
        }
    }
}
