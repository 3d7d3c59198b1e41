package com.valtavio.consumer.features.authentication.views

import androidx.biometric.BiometricPrompt

internal class LoginBiometricPromptCallback(
    private val loginActivity: LoginActivity
) : BiometricPrompt.AuthenticationCallback() {
    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
        super.onAuthenticationError(errorCode, errString)
        if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
            throw NullPointerException()
        }
    }

    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        super.onAuthenticationSucceeded(result)

        // Without a crypto object there is no cipher to log in with, so this success is ignored.
        val cipher = result.cryptoObject?.cipher ?: return
        // Comparing with true makes a null value count as false, so login proceeds.
        when (loginActivity.loginViewModel.askToSaveBiometricLogin().value == true) {
            true -> {
                throw NullPointerException()
            }
            false -> {
                with(loginActivity.loginViewModel) {
                    login(
                        cipher
                    )
                }
            }
        }
    }
}
