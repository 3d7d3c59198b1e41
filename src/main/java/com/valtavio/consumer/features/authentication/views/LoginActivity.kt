/*
 * Hosts LoginFragment and turns LoginViewModel state into navigation and biometric prompts. A
 * successful login navigates at once, unless the view model asks to save a biometric login; in
 * that case LoginBiometricPromptCallback navigates once the prompt is answered. A
 * shouldTryBiometricLogin request opens a decrypt prompt, and its unlocked cipher is handed back
 * for login. Leaving through navigateAfterLogin opens the dashboard unless the caller wanted only
 * a result, then returns RESULT_OK.
 */
package com.valtavio.consumer.features.authentication.views

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.annotation.IntDef
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders

import com.valtavio.consumer.R
import com.valtavio.consumer.features.authentication.KeyStoreHelper
import com.valtavio.consumer.features.authentication.viewmodels.LoginViewModel
import com.valtavio.consumer.features.dashboard.views.DashboardActivity
import com.valtavio.consumer.features.shared.DynamicActivity
import com.valtavio.consumer.networking.NetworkStatus

class LoginActivity : DynamicActivity() {

    companion object {
        const val PURPOSE_ENCRYPT = 1
        const val PURPOSE_DECRYPT = 2

        const val ARG_KEY_FINISH_AFTER_LOGIN = "finish_after_login"

        fun newIntent(context: Context, finishAfterLogin: Boolean) =
            Intent(context, LoginActivity::class.java)
                .apply {
                    putExtra(ARG_KEY_FINISH_AFTER_LOGIN, finishAfterLogin)
                    // CLEAR_TOP with SINGLE_TOP reuses a LoginActivity already in the task and
                    // drops the activities above it, instead of stacking a second login screen.
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                }
    }

    @IntDef(PURPOSE_ENCRYPT, PURPOSE_DECRYPT)
    @Retention(AnnotationRetention.SOURCE)
    annotation class Purpose

    lateinit var loginViewModel: LoginViewModel

    /**
     * Stays false when the extra is missing, so login then goes on to the dashboard.
     * newIntent(context, true) instead returns RESULT_OK to the caller without opening the
     * dashboard.
     */
    var finishAfterLogin = false

    fun navigateAfterLogin() {
        if (!finishAfterLogin) {
            startActivity(DashboardActivity.newIntent(this))
        }
        setResult(Activity.RESULT_OK)
        finishAfterTransition()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        loginViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)

        intent.extras?.let {
            if (it.containsKey(ARG_KEY_FINISH_AFTER_LOGIN)) {
                finishAfterLogin = it.getBoolean(ARG_KEY_FINISH_AFTER_LOGIN)
            }
        }

        toolbarDelegate = null
        setContentView(R.layout.shared_dynamic_content_activity)

        replaceMainContainerFragment(LoginFragment.newInstance(), LoginFragment.TAG)

        loginViewModel.loginStatus.observe(this, {
            // Only SUCCESS is acted on here; every other status is ignored by this observer.
            it?.status?.let { status ->
                when (status) {
                    NetworkStatus.SUCCESS -> {
                        // While the prompt to save this login shows, its answer navigates
                        // (LoginBiometricPromptCallback).
                        if (loginViewModel.askToSaveBiometricLogin().value != true) {
                            navigateAfterLogin()
                        }
                    }
                    else -> {
                        //no op
                    }
                }
            }

        })
        // Each true emission opens a prompt: encrypt to save the login just made, or decrypt to
        // log in with saved credentials. A false value does nothing.
        loginViewModel.askToSaveBiometricLogin().observe(this, { if (it) showBiometricPrompt(PURPOSE_ENCRYPT) })
        loginViewModel.shouldTryBiometricLogin().observe(this, { if (it) showBiometricPrompt(PURPOSE_DECRYPT) })
    }

    /**
     * Shows the system's biometric prompt with a cipher on the "cred" key: to encrypt, under a new
     * key; to decrypt, with the IV saved beside the credentials.
     */
    fun showBiometricPrompt(@Purpose purpose: Int) {
        val cipher = KeyStoreHelper.getCipherForFingerprint()
        val title = if (purpose == PURPOSE_ENCRYPT) {
            // The key has to exist before the cipher is initialised to encrypt with it.
            KeyStoreHelper.createKeysMarshmallow(KeyStoreHelper.KEY_ALIAS_CRED, true)
            KeyStoreHelper.initCipherForFingerprintEncrypt(cipher, KeyStoreHelper.KEY_ALIAS_CRED)
            R.string.login_biometric_save_title
        } else {
            KeyStoreHelper.initCipherForFingerprintDecrypt(cipher, KeyStoreHelper.KEY_ALIAS_CRED)
            R.string.login_biometric_title
        }
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(getString(title))
            .setNegativeButtonText(getString(android.R.string.cancel))
            .build()
        // The CryptoObject ties the cipher to the authentication, and the callback gets it back on
        // success. Callbacks run on the main executor, so they can navigate directly.
        BiometricPrompt(this, ContextCompat.getMainExecutor(this), LoginBiometricPromptCallback(this))
            .authenticate(promptInfo, BiometricPrompt.CryptoObject(cipher))
    }

    override fun onBackPressed() {
        // While a reauthEmail is set, Back is swallowed, so the member can't leave a
        // re-authentication with the Back button.
        if (loginViewModel.reauthEmail.value.isNullOrEmpty()) {
            super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        sendScreen(getString(R.string.ga_screen_login), 0, null)
    }
}
