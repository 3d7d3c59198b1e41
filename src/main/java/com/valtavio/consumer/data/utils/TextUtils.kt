/*
 * Wraps bodyText in a SpannableString and makes the first occurrence of linkText clickable. For
 * example, linkText "Terms" in "Read Terms" spans indices 5 to 10.
 */
package com.valtavio.consumer.data.utils

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ClickableSpan

object TextUtils {
    fun linkifyText(linkText: String, bodyText: String, clickableSpan: ClickableSpan): SpannableString {
        val spannable = SpannableString(bodyText)
        val startIndex = bodyText.indexOf(linkText)
        val endIndex = startIndex + linkText.length
        // indexOf returns -1 when linkText is absent, and 0 when linkText is empty; both cases
        // skip the span and return plain text.
        if (startIndex > -1 && linkText.isNotEmpty()) {
            spannable.setSpan(
                clickableSpan,
                startIndex,
                endIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return spannable
    }
}
