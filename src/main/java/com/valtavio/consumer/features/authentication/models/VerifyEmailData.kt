/*
 * Carries the email GUID and verification code that VerifyEmailRequest sends; both default to
 * empty strings.
 */
package com.valtavio.consumer.features.authentication.models

data class VerifyEmailData(
    val emailGuid: String = "",
    val verificationCode: String = ""
)
