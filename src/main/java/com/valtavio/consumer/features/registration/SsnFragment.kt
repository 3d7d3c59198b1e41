/*
 * Collects the last four SSN digits and a date of birth for a registration User, validates both,
 * and then starts or resumes a server eligibility check before moving on. The User arrives through
 * newInstance and setUser, which put it in the arguments bundle that onCreate reads back;
 * onCreateView binds the views and prefills the date from it. The button, the Enter key and the
 * date dialog fill chosenDob and the text field, and isAllDataValid must pass before
 * setDataAndNavigateUser runs. Network calls run on the io scheduler, report back on the main
 * thread, and are held in disposables, which onStop clears and onDestroy disposes.
 */
package com.valtavio.consumer.features.registration

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.textfield.TextInputLayout
import com.valtavio.consumer.R
import com.valtavio.consumer.common.extensions.toDeferedSingle
import com.valtavio.consumer.features.help.ContactActivity
import com.valtavio.consumer.features.help.ContactFragment
import com.valtavio.consumer.features.pushnotifications.PushNotificationRegistrationHelper
import com.valtavio.consumer.features.registration.spicerequests.GetUserEligibilityCheckStatusRequest
import com.valtavio.consumer.features.registration.spicerequests.StartUserEligibilityCheckRequest
import com.valtavio.consumer.features.shared.BaseFragment
import com.valtavio.consumer.features.shared.views.loadingbutton.LoadingButton
import com.valtavio.consumer.features.users.models.User
import com.valtavio.consumer.networking.HttpHeadersPool
import com.valtavio.consumer.networking.NetworkRequest
import com.valtavio.consumer.networking.NetworkingExceptionUtils
import com.valtavio.consumer.storage.PfSharedPreferences
import com.valtavio.consumer.utilities.DateTimeUtils
import com.valtavio.consumer.utilities.Environment
import com.valtavio.consumer.utilities.UiUtils
import com.valtavio.consumer.utilities.Utils
import com.valtavio.consumer.utilities.validators.DateValidator
import com.valtavio.consumer.utilities.validators.LengthValidator
import com.valtavio.consumer.utilities.validators.Validator
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

/**
 * Gets user SSN last 4 and DoB to verify identity.
 */
class SsnFragment : BaseFragment(), View.OnClickListener, View.OnKeyListener, DatePickerDialog.OnDateSetListener {
    override fun onClick(v: View) {
        when (v) {
            dobTextView -> {
                // Preselects the stored date only when a year is set and a month or day is set;
                // otherwise the dialog opens with no date taken from this fragment. chosenDob
                // keeps a 1-based month and the dialog takes a 0-based one, so one is subtracted:
                // a stored 3 (March) opens as month index 2.
                val dobDatePickerDialog = if (chosenDob.year >= 1) {
                    if (chosenDob.month >= 1 || chosenDob.day >= 1)
                        DatePickerDialog.newInstance(this, chosenDob.year, chosenDob.month - 1, chosenDob.day)
                    else DatePickerDialog.newInstance(this)
                } else DatePickerDialog.newInstance(this)

                // The dialog closes when the activity pauses, so it is not left showing after the
                // screen goes to the background.
                dobDatePickerDialog.dismissOnPause(true)
                dobDatePickerDialog.showYearPickerFirst(true)
                // Dates after the calendar returned by createCalendarOfThisDay18YearsAgo cannot be
                // picked, which works together with validateDob rejecting dates it reports as too
                // recent.
                dobDatePickerDialog.maxDate = DateTimeUtils.createCalendarOfThisDay18YearsAgo()
                dobDatePickerDialog.show(requireActivity().supportFragmentManager, "DatePickerDialog")
            }
            // Tapping the explanation sets its text again from the same two resources used in
            // onCreateView and reveals the second explanation view.
            explanationTextView -> {
                val explanationLink = getString(R.string.registration_ssn_explanation_link)
                val explanationText = SpannableString(getString(R.string.registration_ssn_explanation, explanationLink))
                explanationTextView.text = explanationText

                explanationTextView2.visibility = View.VISIBLE
            }
            button.button -> {
                // show errors
                if (isAllDataValid()) {
                    setDataAndNavigateUser()
                }
            }
        }
    }

    /**
     * Validates the date of birth and the SSN, showing their errors.
     * Returns true when neither of them failed.
     */
    fun isAllDataValid(): Boolean {
        // Both validators run before the results are combined, so a bad date and a bad SSN are
        // reported together rather than stopping at the first failure. Each code becomes a flag
        // that is true on any nonzero value, and the sum of the flags is below 1 only when both
        // codes are 0; for example a date code of 4 and an SSN code of 0 sum to 1, so the method
        // returns false.
        val dobErrorResultCode = validateDob() != 0
        val ssnErrorResultCode = validateSsn() != 0

        // true when no field failed validation
        return (if (dobErrorResultCode) 1 else 0) + (if (ssnErrorResultCode) 1 else 0) < 1
    }

    /**
     * Restores the User that setUser placed in the arguments; the arguments bundle is kept across
     * fragment recreation, so this also covers a restored fragment. Without this key user stays
     * null and the user!! in updateViewsWithUserData throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let { args ->
            if (args.containsKey(ARG_KEY_USER)) {
                user = args.getParcelable(ARG_KEY_USER)
            }
        }
    }

    /**
     * Inflates the layout, binds the lateinit view fields that every other method reads, prefills
     * the date and registers this fragment as the listener. The view fields must be assigned
     * before updateViewsWithUserData runs, because setDobText writes to dobTextView.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_registration_ssn, container, false)

        val subtitleTextView: TextView = view.findViewById(R.id.subtitle)
        dobTextView = view.findViewById(R.id.dob_textview)
        ssnTextInputLayout = view.findViewById(R.id.text_input_layout)
        ssnEditText = view.findViewById(R.id.text_input_edittext)
        explanationTextView = view.findViewById(R.id.textview)
        explanationTextView2 = view.findViewById(R.id.textview2)
        button = view.findViewById(R.id.button)

        updateViewsWithUserData()

        // creates a link-like appearance for the text
        val explanationLink = getString(R.string.registration_ssn_explanation_link)
        val explanationText = SpannableString(getString(R.string.registration_ssn_explanation, explanationLink))
        // Finds the link text inside the formatted explanation so only that range is colored; the
        // resource must contain the link text for the index to be valid. Example: a link of 9
        // characters starting at index 20 gives a span from 20 to 29, end exclusive.
        val explanationLinkStartIndex = explanationText.toString().indexOf(explanationLink)
        val explanationLinkEndIndex = explanationLinkStartIndex + explanationLink.length
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the accent color from spreading to text inserted at
        // either edge of the range.
        explanationText.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireActivity(), R.color.color_accent)), explanationLinkStartIndex, explanationLinkEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        explanationTextView.text = explanationText

        dobTextView.setOnClickListener(this)
        // Placing the key listener on the SSN field lets Enter there submit the same way the
        // button does (see onKey).
        ssnEditText.setOnKeyListener(this)
        explanationTextView.setOnClickListener(this)
        button.setOnClickListener(this)

        return view
    }

    /**
     * The picker reports months from 0, so one is added to keep chosenDob 1-based: choosing March
     * arrives as 2 and is stored as 3. onClick and validateDob subtract the one again when passing
     * the month to 0-based APIs.
     */
    override fun onDateSet(dialog: DatePickerDialog, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        chosenDob.year = year
        chosenDob.month = monthOfYear + 1
        chosenDob.day = dayOfMonth

        setDobText(chosenDob)
    }

    /**
     * Fills the R.string.date resource in month, day, year order and switches the text to the
     * text_on_dark color once a date is shown.
     */
    fun setDobText(dob: DateTimeUtils.IntDate) {
        dobTextView.text = getString(R.string.date, dob.month, dob.day, dob.year)
        dobTextView.setTextColor(ContextCompat.getColor(requireActivity(), R.color.text_on_dark))
    }

    /**
     * dispose cancels pending calls and makes the container dispose anything added to it
     * afterwards, which is why it waits for onDestroy; onStop uses clear, which leaves the
     * container reusable.
     */
    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    /**
     * Only key-down of Enter is handled, so the key-up that follows does not submit a second time;
     * other keys and actions return false and reach the field as normal input.
     */
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            when (keyCode) {
                KeyEvent.KEYCODE_ENTER -> {
                    // Enter checks the date of birth and the SSN before submitting. The key is
                    // consumed whether or not validation passes.
                    if (isAllDataValid()) {
                        setDataAndNavigateUser()
                    }

                    return true
                }
            }
        }
        return false
    }

    /**
     * Cancels in-flight eligibility calls when the fragment stops, so their callbacks do not run
     * against a stopped screen, while keeping disposables usable if the fragment starts again.
     */
    override fun onStop() {
        disposables.clear()
        super.onStop()
    }

    /**
     * Copies the chosen date and SSN into the user and then branches on user.eligibilityGuid. If
     * it is non-empty and the stored hash matches the current data, the stored guid is reused and
     * only the status is queried; if it is non-empty but the data changed or nothing was stored, a
     * new check is started first; if it is empty, LoginCredentialsActivity opens and this activity
     * finishes. user must be non-null, since !! throws otherwise.
     */
    fun setDataAndNavigateUser() {
        user!!.let { user ->
            // set data in the user object
            user.dobYear = chosenDob.year
            user.dobMonth = chosenDob.month
            user.dobDay = chosenDob.day
            user.ssnLast4 = ssnEditText.text.toString()

            if (!TextUtils.isEmpty(user.eligibilityGuid)) {
                val pfSharedPreferences = PfSharedPreferences(requireActivity())
                val eligibilityGuid = pfSharedPreferences.userEligibilityGuid
                val eligibilityUserDataHash = pfSharedPreferences.userEligibilityDataHash
                // The hash is taken after the assignments above so that it covers the date and SSN
                // just entered.
                val currentUserDataHash = hashUserData(user)

                // A match means none of the fields hashed by hashUserData changed since the last
                // successful start, so no new check is started.
                if (!TextUtils.isEmpty(eligibilityGuid) && !TextUtils.isEmpty(eligibilityUserDataHash) && eligibilityUserDataHash == currentUserDataHash) {
                    user.eligibilityGuid = eligibilityGuid
                    getUserEligibilityStatus(eligibilityGuid)
                } else {
                    button.showLoading(true)

                    // Uses the installation id to build authenticated headers, wraps the start
                    // request in a Single and runs its network load on the io scheduler; the
                    // result comes back on the main thread so the button and toast can be updated.
                    PushNotificationRegistrationHelper.getUniqueInstallationId().toDeferedSingle()
                            .flatMap {
                                val apiUrl = Environment.getInstance().apiUrl
                                val httpHeaders = HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(StartUserEligibilityCheckRequest.HTTP_METHOD, it)
                                val params = NetworkRequest.Params(apiUrl, httpHeaders)
                                val request = StartUserEligibilityCheckRequest(params, user)
                                Single.just(request)
                            }
                            .map(StartUserEligibilityCheckRequest::loadDataFromNetwork)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(object : DisposableSingleObserver<Void>() {
                                // Saves the guid and the hash of the data just sent, so a later
                                // submit with unchanged data takes the reuse branch above, and
                                // then queries the status of the check.
                                override fun onSuccess(unused: Void) {
                                    button.showLoading(false)

                                    PfSharedPreferences(requireActivity()).apply {
                                        saveUserEligibilityGuid(user.eligibilityGuid)
                                        saveUserEligibilityDataHash(hashUserData(user))
                                    }

                                    getUserEligibilityStatus(user.eligibilityGuid)
                                }

                                // A failed start reports the network status, logs the error and
                                // shows a generic toast while the user stays on this screen and
                                // can submit again; a failed status query in
                                // getUserEligibilityStatus leaves the screen instead.
                                override fun onError(e: Throwable) {
                                    handleNetworkStatus(NetworkingExceptionUtils.convertExceptionToNetworkStatus(e as Exception))
                                    Timber.e(e)
                                    button.showLoading(false)
                                    UiUtils.showToast(requireActivity(), "${getString(R.string.shared_error_generic_title)} ${getString(R.string.shared_error_generic_message)}")
                                    // show err toast
                                }
                            })
                            .let(disposables::add)
                }
            } else {
                startActivity(LoginCredentialsActivity.newIntent(requireActivity(), user))
                requireActivity().finish()
            }
        }
    }

    /**
     * Queries the status of the check named by the guid, with the same header and scheduler steps
     * as the start request. Success opens LoginCredentialsActivity with the user; any error,
     * whatever its kind, opens ContactActivity with the member verification failure type. Both
     * paths finish the current activity, so back does not return here.
     */
    fun getUserEligibilityStatus(eligibilityGuid: String) {
        button.showLoading(true)

        PushNotificationRegistrationHelper.getUniqueInstallationId().toDeferedSingle()
                .flatMap {
                    val apiUrl = Environment.getInstance().apiUrl
                    val httpHeaders = HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(GetUserEligibilityCheckStatusRequest.HTTP_METHOD, it)
                    val params = NetworkRequest.Params(apiUrl, httpHeaders)
                    val request = GetUserEligibilityCheckStatusRequest(params, eligibilityGuid)
                    Single.just(request)
                }
                .map(GetUserEligibilityCheckStatusRequest::loadDataFromNetwork)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<Void>() {
                    override fun onSuccess(unused: Void) {
                        button.showLoading(false)
                        startActivity(LoginCredentialsActivity.newIntent(requireActivity(), user!!))
                        requireActivity().finish()
                    }

                    override fun onError(e: Throwable) {
                        handleNetworkStatus(NetworkingExceptionUtils.convertExceptionToNetworkStatus(e as Exception))
                        Timber.e(e)
                        button.showLoading(false)
                        val contactIntent = ContactActivity.newIntent(requireActivity(), ContactFragment.Type.TYPE_MEMBER_VERIFICATION_FAIL)
                        startActivity(contactIntent)
                        requireActivity().finish()
                    }
                })
                .let(disposables::add)
    }

    /**
     * Stores the user in the field and in the arguments bundle so onCreate can read it back after
     * recreation. An existing bundle is updated in place; a new one is attached only when there
     * was none.
     */
    fun setUser(user: User) {
        this.user = user

        val args = arguments ?: Bundle()
        args.putParcelable(ARG_KEY_USER, this.user)

        if (arguments == null) {
            arguments = args
        }
    }

    /**
     * Prefills the date only when month, day and year are all positive; otherwise chosenDob and
     * the date text are left as they were.
     */
    fun updateViewsWithUserData() {
        user!!.let { user ->
            if (user.dobMonth > 0 && user.dobDay > 0 && user.dobYear > 0) {
                chosenDob.month = user.dobMonth
                chosenDob.day = user.dobDay
                chosenDob.year = user.dobYear
                setDobText(chosenDob)
            }
        }
    }

    /**
     * Built in the init block with the arguments 1900 and 18; its result codes choose the toasts
     * in validateDob.
     */
    @JvmField
    val dobValidator: DateValidator

    /**
     * Validates the chosen date of birth and shows a toast for a failed result.
     * @return the validation result code, 0 when valid
     */
    fun validateDob(): Int {
        // Passes the month lowered by one to match the 0-based month of the picker, so a stored 3
        // is validated as 2. Code 5 shows the too-old message, 4 the too-recent message, 0
        // nothing, and any other code a generic error.
        val validationResult = dobValidator.validate(chosenDob.year, chosenDob.month - 1, chosenDob.day)

        when (validationResult) {
            0 -> {
            }
            5 -> UiUtils.showToast(requireActivity(), getString(R.string.error_dob_too_old))
            4 -> UiUtils.showToast(requireActivity(), getString(R.string.error_dob_too_recent))
            else -> UiUtils.showToast(requireActivity(), "${getString(R.string.shared_error_generic_title)} ${getString(R.string.shared_error_generic_message)}")
        }
        return validationResult
    }

    /**
     * Built in the init block; validateSsn checks the raw text of ssnEditText against it.
     */
    @JvmField
    val ssnValidator: Validator

    /**
     * Validates the entered SSN digits and sets the field error accordingly.
     * @return the validation result code, 0 when valid
     */
    fun validateSsn(): Int {
        // Code 0 clears an earlier field error, 1 sets the R.string.error message and any other
        // code the generic title and message; the error stays on the field until the next
        // validation.
        val validationResult = ssnValidator.validate(ssnEditText.text.toString())

        when (validationResult) {
            0 -> ssnTextInputLayout.error = null
            1 -> ssnTextInputLayout.error = getString(R.string.error)
            else -> ssnTextInputLayout.error = getString(R.string.shared_error_generic_title) + " " + getString(R.string.shared_error_generic_message)
        }
        return validationResult
    }

    /**
     * Bound in onCreateView; reading any of these view fields before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dobTextView: TextView
    lateinit var ssnTextInputLayout: TextInputLayout
    lateinit var ssnEditText: EditText
    lateinit var explanationTextView: TextView
    lateinit var explanationTextView2: TextView
    lateinit var button: LoadingButton

    /**
     * The User being registered; set by setUser or restored in onCreate, then changed in place by
     * setDataAndNavigateUser.
     */
    @JvmField
    var user: User? = null

    /**
     * The picked date with a 1-based month; filled by onDateSet or updateViewsWithUserData and
     * read when validating and when copying into the user.
     */
    @JvmField
    var chosenDob: DateTimeUtils.IntDate
    /**
     * Holds the subscriptions of both network calls so onStop and onDestroy can cancel them.
     */
    @JvmField
    var disposables = CompositeDisposable()

    /**
     * Assigns the non-null fields declared without initializers when the fragment is constructed.
     */
    init {
        chosenDob = DateTimeUtils.IntDate()

        dobValidator = DateValidator(1900, 18)
        ssnValidator = LengthValidator(4, 4)
    }

    companion object {
        const val TAG = "SsnFragment"

        /**
         * Bundle key under which setUser saves, and onCreate reads, the User.
         */
        const val ARG_KEY_USER = "user"

        @JvmStatic
        fun newInstance(user: User) = SsnFragment().apply {
            setUser(user)
        }

        /**
         * Hashes the user's identifying data with SHA-256, so a later change to it can be detected.
         */
        @JvmStatic
        fun hashUserData(user: User): String {
            // Concatenates names, date parts, zip code, SSN last 4 and invite code in a fixed
            // order before hashing; changing the fields or their order makes every stored hash
            // stop matching, so the next submit starts a new check.
            return Utils.hashSha256(user.firstName + user.lastName + user.dobMonth + user.dobDay + user.dobYear + user.zipCode + user.ssnLast4 + user.inviteCode)
        }
    }
}
