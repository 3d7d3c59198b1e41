/*
 * A registration screen that collects first name, last name, zip code and invite code for a User,
 * checks the invite code with the server, and then opens SsnActivity with that user. The user
 * arrives through the fragment arguments set by setUser, is read back in onCreate, and can be
 * replaced by the result of an ID scan started from the toolbar. Views are bound in onCreateView
 * before updateViewsWithUserData copies the user into them. A click runs every field validator
 * and, if all pass, makes a background invite-code request whose Boolean result decides
 * eligibility. Pending requests are cleared in onStop and the container is disposed in onDestroy.
 */
package com.valtavio.consumer.features.registration

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import com.valtavio.consumer.R
import com.valtavio.consumer.common.extensions.toDeferedSingle
import com.valtavio.consumer.features.pushnotifications.PushNotificationRegistrationHelper
import com.valtavio.consumer.features.registration.spicerequests.ValidateInviteCodeRequest
import com.valtavio.consumer.features.shared.BaseFragment
import com.valtavio.consumer.features.shared.FeatureInstructionsActivity
import com.valtavio.consumer.features.shared.views.loadingbutton.LoadingButton
import com.valtavio.consumer.features.shared.views.textinputs.ZipCodeTextInput
import com.valtavio.consumer.features.users.models.User
import com.valtavio.consumer.networking.HttpHeadersPool
import com.valtavio.consumer.networking.NetworkRequest
import com.valtavio.consumer.networking.NetworkingExceptionUtils
import com.valtavio.consumer.utilities.Environment
import com.valtavio.consumer.utilities.Utils
import com.valtavio.consumer.utilities.validators.LengthValidator
import com.valtavio.consumer.utilities.validators.Validator
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

open class BasicInfoFragment
    : BaseFragment()
    , View.OnClickListener     {

    companion object {
        const val TAG = "BasicInfoFragment"

        @JvmStatic
        fun newInstance(user: User?) =
            BasicInfoFragment().apply {
                setUser(user)
            }

        const val REQUEST_ID_SCAN = 100
        const val ARG_KEY_USER = "com.valtavio.consumer.user"
    }

    lateinit var button: LoadingButton
    lateinit var firstNameEditText: EditText
    lateinit var firstNameTextInputLayout: TextInputLayout
    lateinit var inviteCodeEditText: EditText
    lateinit var inviteCodeTextInputLayout: TextInputLayout
    lateinit var lastNameEditText: EditText
    lateinit var lastNameTextInputLayout: TextInputLayout
    @JvmField
    var user: User? = null
    lateinit var zipCodeTextInput: ZipCodeTextInput

    var firstNameValidator: Validator = LengthValidator(2, 30)
    // The last name is checked by the same validator instance as the first name, so replacing
    // firstNameValidator later does not change this one.
    var lastNameValidator: Validator = firstNameValidator
    var inviteCodeValidator: Validator = LengthValidator(0, 0)

    // Requests added in onClick are cleared in onStop, which keeps the container usable. Disposing
    // it in onDestroy makes any later add be disposed at once.
    var disposables = CompositeDisposable()

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    // Each validator is called before counting, not short-circuited, so every invalid field shows
    // its error at the same time. For example, a bad first name and a bad zip code give a count of
    // 2, and the method returns false.
    open fun isAllDataValid(): Boolean {
        // Validate each field.
        val firstNameValidationFailureId = validateFirstName()
        val lastNameValidationFailureId = validateLastName()
        val zipCodeValidationFailureId = zipCodeTextInput.validate()
        val inviteCodeValidationFailureId = validateInviteCode()

        // Number of fields that failed validation.
        val failureCount = run {
            var failCount = 0

            if (firstNameValidationFailureId != 0) failCount++
            if (lastNameValidationFailureId != 0) failCount++
            if (zipCodeValidationFailureId != 0) failCount++
            if (inviteCodeValidationFailureId != 0) failCount++

            failCount
        }

        // If there are errors in any field then return false, otherwise
        // there are no errors in any field, so return true.
        return failureCount < 1
    }

    // Handles the result of the ID scan: reads the returned user and fills the fields with it.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The user is replaced only if the returned extras hold ARG_KEY_USER. Otherwise
        // readUserFromBundle keeps the current user.
        if (requestCode == REQUEST_ID_SCAN && resultCode == Activity.RESULT_OK) {
            readUserFromBundle(data!!.extras)

            updateViewsWithUserData()
        }
    }

    // Sends user to SSN screen if all data is valid and the invite code is accepted.
    override fun onClick(view: View) {
        // Only the LoadingButton's inner button with valid data reacts. A click on any other view,
        // or with invalid fields, does nothing beyond the errors the validators set.
        when {
            view === button.button && isAllDataValid() -> {
                val inviteCode = inviteCodeEditText.text.toString()

                button.showLoading(true)

                // The installation id is used as the device guid for the authenticated headers.
                // The request is built and run with loadDataFromNetwork on the io scheduler, and
                // the result is handled on the main thread.
                disposables.add(PushNotificationRegistrationHelper.getUniqueInstallationId().toDeferedSingle()
                    .flatMap { deviceGuid ->
                        Single.just(
                            ValidateInviteCodeRequest(
                                NetworkRequest.Params(
                                    Environment.getInstance().apiUrl,
                                    HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(
                                        ValidateInviteCodeRequest.HTTP_METHOD,
                                        deviceGuid
                                    )
                                ),
                                inviteCode
                            )
                        )
                    }
                    .map { it.loadDataFromNetwork() }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : DisposableSingleObserver<Boolean>() {
                        override fun onSuccess(t: Boolean) {
                            button.showLoading(false)

                            // Invite code passed validation.
                            inviteCodeTextInputLayout.error = null
                            // The Boolean from the server is passed on as the user's eligibility.
                            sendUserToSsn(t)
                        }

                        // Any failure in the chain, network or otherwise, ends here and is shown
                        // as an invite-code error under that field.
                        override fun onError(e: Throwable) {
                            handleNetworkStatus(NetworkingExceptionUtils.convertExceptionToNetworkStatus(e as Exception))
                            Timber.e(e)

                            button.showLoading(false)

                            // Invite code failed validation.
                            with(inviteCodeTextInputLayout) {
                                error = getString(R.string.error_invite_code)
                            }
                        }
                    }))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // After this call the user is never null, which the non-null assertions in
        // updateViewsWithUserData and sendUserToSsn rely on.
        readUserFromBundle(arguments)
    }

    // Creates id scan camera button in top right of toolbar
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_scan_id, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_registration_basic_info, container, false)

        // Show the ID scan button only if the device has a camera with auto focus.
        if (Utils.getNumberOfCameras(requireActivity()) > 0 &&
            Utils.cameraHasAutoFocus(requireActivity())
        ) {
            setHasOptionsMenu(true)
        }

        firstNameTextInputLayout = view.findViewById(R.id.first_name_textinputlayout)
        firstNameEditText = view.findViewById(R.id.first_name_edittext)

        lastNameTextInputLayout = view.findViewById(R.id.last_name_textinputlayout)
        lastNameEditText = view.findViewById(R.id.last_name_edittext)

        zipCodeTextInput = view.findViewById(R.id.zipcodetextinput_textinputlayout)

        inviteCodeTextInputLayout = view.findViewById(R.id.invite_code_textinputlayout)
        inviteCodeEditText = view.findViewById(R.id.invite_code_edittext)

        button = view.findViewById(R.id.button)

        // Runs only after every view above is bound, because it writes into them.
        updateViewsWithUserData()

        button.setOnClickListener(this)

        return view
    }

    // Handle 'scan my id' toolbar button clicked.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_scan_id -> {
                // Its result comes back through onActivityResult with REQUEST_ID_SCAN.
                startActivityForResult(FeatureInstructionsActivity.newIntent(requireActivity(), 1), REQUEST_ID_SCAN)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onStop() {
        // clear rather than dispose, so requests started after the fragment restarts can still be
        // added.
        disposables.clear()
        super.onStop()
    }

    // A missing bundle or key leaves the current user as it is. A blank User is created only if
    // none is set.
    fun readUserFromBundle(bundle: Bundle?) {
        if (bundle?.containsKey(ARG_KEY_USER) == true) {
            user = bundle.getParcelable(ARG_KEY_USER)
        }

        if (user == null) {
            user = User()
        }
    }

    open fun setUser(user: User?) {
        this.user = user

        // The existing arguments bundle is reused so other entries stay. A new bundle is attached
        // only when none exists.
        val bundle = arguments ?: Bundle()
        bundle.putParcelable(ARG_KEY_USER, this.user)
        if (arguments == null) {
            arguments = bundle
        }
    }

    open fun updateViewsWithUserData() {
        firstNameEditText.setText(user!!.firstName)
        lastNameEditText.setText(user!!.lastName)

        // The zip code is written only when present, so an empty user zip code does not clear what
        // is already in the field.
        if (!TextUtils.isEmpty(user!!.zipCode)) {
            zipCodeTextInput.setText(user!!.zipCode)
        }
    }

    // Take data from view and put into user model.
    open fun sendUserToSsn(isUserEligible: Boolean) {
        user!!.firstName = firstNameEditText.text.toString()
        user!!.lastName = lastNameEditText.text.toString()
        user!!.zipCode = zipCodeTextInput.text.toString()

        // Set Invite Code if one was entered.
        if (!TextUtils.isEmpty(inviteCodeEditText.text.toString())) {
            user!!.inviteCode = inviteCodeEditText.text.toString()
        }

        with(user!!) {
            // When the user is not eligible, no new guid is generated and the existing
            // eligibilityGuid is kept.
            if (isUserEligible) {
                // Generate an eligibility guid for the user.
                eligibilityGuid = Utils.generateUUID()
            }
        }


        startActivity(SsnActivity.newIntent(requireActivity(), user!!))
        // Finishing the activity means going back from the SSN screen does not return to this
        // form.
        requireActivity().finish()
    }

    open fun validateFirstName(): Int {
        val validationFailureId = firstNameValidator.validate(firstNameEditText.text.toString())
        // 0 clears the error and 1 shows the too-short message. Any other code shows the generic
        // title and message joined by a space.
        when (validationFailureId) {
            0 -> firstNameTextInputLayout.error = null
            1 -> firstNameTextInputLayout.error = getString(R.string.error_name_too_short)
            else -> firstNameTextInputLayout.error = getString(R.string.shared_error_generic_title) + " " + getString(R.string.shared_error_generic_message)
        }

        return validationFailureId
    }

    open fun validateInviteCode(): Int {
        val validationFailureId = inviteCodeValidator.validate(inviteCodeEditText.text.toString())
        // Any non-zero code shows the same invite-code error.
        when (validationFailureId) {
            0 -> inviteCodeTextInputLayout.error = null
            else -> inviteCodeTextInputLayout.error = getString(R.string.error_invite_code)
        }

        return validationFailureId
    }

    open fun validateLastName(): Int {
        val validationFailureId = lastNameValidator.validate(lastNameEditText.text.toString())
        // Follows the same mapping as validateFirstName, using lastNameValidator.
        when (validationFailureId) {
            0 -> lastNameTextInputLayout.error = null
            1 -> lastNameTextInputLayout.error = getString(R.string.error_name_too_short)
            else -> lastNameTextInputLayout.error = getString(R.string.shared_error_generic_title) + " " + getString(R.string.shared_error_generic_message)
        }

        return validationFailureId
    }
}
