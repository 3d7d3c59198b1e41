/*
 * Receives the biometric prompt's outcome for LoginActivity and branches on
 * askToSaveBiometricLogin. When it is true, the prompt was to save the login just made; otherwise
 * it was to log in with saved credentials.
 */
package com.valtavio.consumer.features.authentication.views

import androidx.biometric.BiometricPrompt

internal class LoginBiometricPromptCallback(
    private val loginActivity: LoginActivity
) : BiometricPrompt.AuthenticationCallback() {
    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
        super.onAuthenticationError(errorCode, errString)
        // Declining to save the login goes on as after any login; declining the biometric login
        // leaves the member on the password form.
        if (loginActivity.loginViewModel.askToSaveBiometricLogin().value == true) {
            loginActivity.navigateAfterLogin()
        }
    }

    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        super.onAuthenticationSucceeded(result)

        // Without a cipher in the result, the outcome is dropped and nothing navigates.
        val cipher = result.cryptoObject?.cipher ?: return
        when (loginActivity.loginViewModel.askToSaveBiometricLogin().value == true) {
            true -> {
                // The email and password are read from the LoginFragment still on screen, then
                // saved with the cipher the member just unlocked.
                val loginFragment = loginActivity.supportFragmentManager.findFragmentByTag(LoginFragment.TAG) as LoginFragment
                loginActivity.loginViewModel.saveBiometricLogin(cipher, loginFragment.email, loginFragment.password)
                loginActivity.navigateAfterLogin()
            }
            false -> {
                with(loginActivity.loginViewModel) {
                    // The unlocked decrypt cipher is handed to the view model's login; navigation
                    // then follows from loginStatus turning SUCCESS in LoginActivity.
                    login(
                        cipher
                    )
                }
            }
        }
    }
}
