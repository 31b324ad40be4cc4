/*
 * Attached to an EditText as its TextWatcher, it truncates over-long text and toggles the given
 * button, whose first state the constructor takes from the field's current text.
 */
package com.dalrevex.sdk.ucenter.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Keeps a nickname field at most maxLength characters long and enables the button only while the
 * trimmed nickname is not empty.
 */
public class NicknameWatcher implements TextWatcher {
    private final EditText editText;
    private final TextView button;
    private final int maxLength;

    public NicknameWatcher(EditText editText, TextView button, int maxLength) {
        this.editText = editText;
        this.button = button;
        this.maxLength = maxLength;
        // Sets the state at once, so a prefilled field enables the button before any typing.
        button.setEnabled(editText.getText().toString().trim().length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > maxLength) {
            // Deleting edits s, which calls afterTextChanged again with the shortened text. That
            // nested call updates the button, so this one returns. For example, maxLength 8 and a
            // 10-character paste keeps 8.
            s.delete(maxLength, s.length());
            editText.setSelection(s.length());
            return;
        }
        button.setEnabled(s.toString().trim().length() > 0);
    }
}
