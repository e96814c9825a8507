/*
 * Keeps a button enabled only while the watched text is non-empty, checking after each edit.
 */
package com.lanlazo.mccplugin.batch;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

public final class ButtonTextWatcher implements TextWatcher {
    private Button button;

    public ButtonTextWatcher(Button button) {
        this.button = button;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Deleting the last character gives length 0, which disables the button.
        this.button.setEnabled(editable.length() > 0);
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
