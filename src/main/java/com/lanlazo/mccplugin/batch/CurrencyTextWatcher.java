/*
 * Rewrites an EditText after every edit so it shows a currency amount built only from the typed
 * digits, with the last two digits as cents. beforeTextChanged stores the old text when an edit
 * would push the field past 10 characters, and afterTextChanged then puts that text back instead
 * of reformatting. The field is held through a WeakReference, so the watcher does nothing once the
 * view has been collected.
 */
package com.lanlazo.mccplugin.batch;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.NumberFormat;

public final class CurrencyTextWatcher implements TextWatcher {
    private final WeakReference<EditText> editText;
    /**
     * Non-null only while an oversized edit is pending; it tells afterTextChanged to restore this
     * text rather than reformat.
     */
    private String previousText = null;

    public CurrencyTextWatcher(EditText inputEditText) {
        editText = new WeakReference<>(inputEditText);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // BigDecimal.equals compares scale too, so the zero used for the check must be 0.00,
        // matching the scale-2 result of the division.
        final BigDecimal zeroScaleTwo = BigDecimal.ZERO.setScale(2);
        EditText editText = this.editText.get();
        if (editText == null) {
            return;
        }
        editText.removeTextChangedListener(this);
        String currencyText = previousText;
        if (previousText == null) {
            // Keeps the digits alone, so "$12.34" plus a typed 5 becomes "12345", which is
            // 123.45 in the default locale's currency.
            String cleanString = editable.toString().toString().replaceAll("[^0-9]", "");
            if (cleanString.length() == 0) {
                currencyText = "";
            } else {
                BigDecimal parsed = new BigDecimal(cleanString).setScale(2, BigDecimal.ROUND_FLOOR)
                        .divide(new BigDecimal(100), BigDecimal.ROUND_FLOOR);
                // An entry of only zeros, such as "000", clears the field instead of showing a
                // zero amount.
                if (!parsed.equals(zeroScaleTwo)) {
                    currencyText = NumberFormat.getCurrencyInstance().format(parsed);
                } else {
                    currencyText = "";
                }
            }
        }
        editText.setText(currencyText);
        editText.setSelection(currencyText.length());
        editText.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Keep the old text when the input would grow beyond 10 characters
        if (s.length() - count + after > 10) {
            // Counting formatted characters, "$1,234.56" is 9 long, so typing two more digits is
            // undone.
            previousText = s.toString();
        } else if (previousText != null) {
            previousText = null;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
