package com.valtavio.consumer.utilities.textwatchers;

import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;

import com.valtavio.consumer.utilities.SlashSpan;

/**
 * Formats an MMYY expiration entry. It pads a leading month digit, draws the slash as a span
 * rather than a character, and validates once four digits are entered.
 */
public class MonthYearExpirationTextWatcher implements TextWatcher {

    public interface ValidationCallback {
        int validate();
        void clearErrors();
    }

    public ValidationCallback validator;

    public boolean changeWasAddition = false;

    public MonthYearExpirationTextWatcher(ValidationCallback validator) {
        this.validator = validator;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Counts as an addition when more characters were inserted than removed; afterTextChanged
        // relies on this flag.
        changeWasAddition = (count > before);

        // When the text gets shorter the user is correcting the entry,
        // so any errors displayed are cleared.

        if (!changeWasAddition) validator.clearErrors();
    }

    @Override
    public void afterTextChanged(Editable editable) {

        // getNumericValue gives -1 for non-digits, so only a first digit from 2 to 9 is padded.
        if (changeWasAddition && editable.length() == 1 && Character.getNumericValue(editable.charAt(0)) >= 2) {

            // If the user starts typing a number higher than 1 (for example '4'), this can't be the first month digit

            // so a '0' is put in front of it (giving "04")

            char firstDigit = editable.charAt(0);

            // These edits re-enter the watcher, because it stays attached while they run.
            editable.replace(0, 1, "0").append(firstDigit);
        }

        // Old slash spans are removed first so there is never more than one; the new span sits on
        // the second month digit.
        Object[] slashes = editable.getSpans(0, editable.length(), SlashSpan.class);

        for (Object slash : slashes) editable.removeSpan(slash);

        if (2 <= editable.length()) editable.setSpan(new SlashSpan(), 1, 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // Runs only when typing reaches four digits, so deleting back to four does not validate
        // again. The result is ignored here.
        if (changeWasAddition && editable.length() == 4) validator.validate();
    }
}
