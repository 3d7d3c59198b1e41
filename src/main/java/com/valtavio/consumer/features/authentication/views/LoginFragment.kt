/*
 * Runs the login screen: it binds the layout's views, sends the email and password to a
 * LoginViewModel shared with the host activity, and handles forgot password, logout and register.
 * Every action, whether from the Enter key or a click, first passes appCanLogin, which can refuse
 * with an update alert or a toast. The view model's reauthEmail and loginStatus are observed while
 * the view exists, by handlers built from this fragment. The host must be a BaseActivity, because
 * the alert and the logout path cast to it.
 */
package com.valtavio.consumer.features.authentication.views

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.ViewModelProviders

import com.google.android.material.textfield.TextInputLayout
import com.valtavio.consumer.App
import com.valtavio.consumer.R
import com.valtavio.consumer.features.authentication.ForgotPasswordActivity
import com.valtavio.consumer.features.authentication.viewmodels.LoginViewModel
import com.valtavio.consumer.features.more.MoreFragmentExternalSyntheticLambda5
import com.valtavio.consumer.features.registration.BasicInfoActivity
import com.valtavio.consumer.features.shared.BaseActivity
import com.valtavio.consumer.features.shared.BaseFragment
import com.valtavio.consumer.features.shared.views.loadingbutton.LoadingButton
import com.valtavio.consumer.features.terms.TermsFragmentObserver

class LoginFragment : BaseFragment(), View.OnClickListener {

    lateinit var loginViewModel: LoginViewModel
    lateinit var logoImageView: ImageView
    lateinit var infoTextView: TextView
    lateinit var emailTextView: TextView
    lateinit var emailTextInputLayout: TextInputLayout
    lateinit var emailEditText: EditText
    lateinit var passwordEditText: EditText
    lateinit var forgotPasswordTextView: TextView
    lateinit var loginButton: LoadingButton
    lateinit var logoutTextView: TextView
    lateinit var registerTextView: TextView
    lateinit var registerButton: Button

    companion object {
        val TAG = "LoginFragment"

        fun newInstance() = LoginFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view model is scoped to the activity, so this fragment shares one instance with the
        // activity and its other fragments, and that instance outlives the fragment's view.
        loginViewModel = ViewModelProviders.of(requireActivity()).get(LoginViewModel::class.java)

        val view = inflater.inflate(R.layout.login, container, false)
        logoImageView = view.findViewById(R.id.imageview)
        infoTextView = view.findViewById(R.id.textview)
        emailTextView = view.findViewById(R.id.login_textview_email)
        emailTextInputLayout = view.findViewById(R.id.login_textinputlayout_email)
        emailEditText = view.findViewById(R.id.login_edittext_email)
        val passwordTextInputLayout: TextInputLayout = view.findViewById(R.id.login_textinputlayout_password)
        passwordEditText = view.findViewById(R.id.edittext)
        forgotPasswordTextView = view.findViewById(R.id.login_textview_forgot_password)
        loginButton = view.findViewById(R.id.loadingbutton)
        logoutTextView = view.findViewById(R.id.login_textview_logout)
        registerTextView = view.findViewById(R.id.login_textview_register)
        registerButton = view.findViewById(R.id.login_button_register)

        passwordEditText.setOnKeyListener { _, keyCode, event -> // log in on Enter key press
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                // Login runs only when appCanLogin allows it, but the key press is consumed either
                // way. Enter is never passed on to the field, while other keys and the release of
                // Enter go to the default handling.
                if (appCanLogin()) loginViewModel.login(email, password)
                true
            } else {
                false
            }
        }
        forgotPasswordTextView.setOnClickListener(this)
        loginButton.setOnClickListener(this)
        logoutTextView.setOnClickListener(this)
        registerButton.setOnClickListener(this)

        // These observers are tied to the view's lifecycle, so they are removed when the view is
        // destroyed and a recreated view registers fresh ones rather than adding duplicates.
        loginViewModel.reauthEmail.observe(viewLifecycleOwner, TermsFragmentObserver(this))
        loginViewModel.loginStatus.observe(viewLifecycleOwner, MoreFragmentExternalSyntheticLambda5(this))

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * A non-empty reauthEmail takes priority over typing. When it is null or "", the field's text
     * is used; any other value is returned and the field is ignored.
     */
    val email: String
        get() = if (loginViewModel.reauthEmail.value.isNullOrEmpty()) emailEditText.text.toString() else loginViewModel.reauthEmail.value!!

    val password: String
        get() = passwordEditText.text.toString()

    /**
     * The update check runs first, so if a new version is required and the device is also
     * disabled, only the update alert appears. The result is true only when neither condition
     * holds.
     */
    fun appCanLogin(): Boolean {
        if (App.app.isRequiredNewVersion) {
            (activity as BaseActivity).showNewVersionRequiredAlert()
            return false
        } else if (!App.app.isDeviceEnabled) {
            Toast.makeText(requireActivity(), R.string.error_device_disabled, Toast.LENGTH_LONG).show()
            return false
        }
        return true
    }

    override fun onClick(v: View) {
        // Every button is gated, including logout and register, so none of them responds while an
        // update is required or the device is disabled.
        if (appCanLogin()) {
            // A clicked view that matches none of these branches does nothing.
            when (v) {
                forgotPasswordTextView -> startActivity(ForgotPasswordActivity.newIntent(activity))
                loginButton.button -> loginViewModel.login(email, password)
                logoutTextView -> {
                    loginViewModel.logout()
                    (activity as BaseActivity).navigateUserAfterLogout()
                }
                registerButton -> startActivity(BasicInfoActivity.newIntent(activity, null))
            }
        }
    }
}
