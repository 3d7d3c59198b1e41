/*
 * Reformats an EditText as a dollar amount after every edit, treating all typed digits as cents.
 * Non-digits are stripped, the number is divided by 100 and the whole text is replaced with
 * UiUtils.formatDollarAmount output. The EditText is held weakly, so if it has been collected the
 * watcher does nothing.
 */
package com.valtavio.consumer.utilities.textwatchers;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.valtavio.consumer.utilities.UiUtils;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;

import timber.log.Timber;

public class CurrencyAmountTextWatcher implements TextWatcher {

    public WeakReference<EditText> editTextWeakReference;

    public CurrencyAmountTextWatcher(EditText editText) {
        editTextWeakReference = new WeakReference<>(editText);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        EditText editText = editTextWeakReference.get();
        if (editText == null) return;


        // Detaching before s.replace stops the replacement from triggering afterTextChanged again
        // recursively. Both paths below reach the re-attach at the end.
        editText.removeTextChangedListener(this);

        String cleanString = s.toString().replaceAll("\\D", "");

        try {
            // Trace: "$12.34" becomes "1234", then 1234.00, then 12.34 at scale 2. If no digits
            // remain, new BigDecimal("") throws NumberFormatException, which is logged and the
            // text is left as typed.
            BigDecimal parsed = new BigDecimal(cleanString).setScale(2, BigDecimal.ROUND_FLOOR);
            // the typed digits are cents
            BigDecimal formatted = parsed.divide(new BigDecimal("100"), BigDecimal.ROUND_FLOOR);

            String formattedAmount = UiUtils.formatDollarAmount(formatted);
            s.replace(0, s.length(), formattedAmount);

        } catch (NumberFormatException e) {
            Timber.e(e);
        }

        editText.addTextChangedListener(this);
    }

}
