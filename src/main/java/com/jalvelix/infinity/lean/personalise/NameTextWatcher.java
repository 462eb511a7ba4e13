/*
 * Copies each change in the name field straight into the preview name text, so the preview follows
 * typing character by character.
 */
package com.jalvelix.infinity.lean.personalise;

import android.text.Editable;
import android.text.TextWatcher;

final class NameTextWatcher implements TextWatcher {
    final PersonaliseActivity activity;

    NameTextWatcher(PersonaliseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // s is the whole current text, not just the inserted part.
        activity.nameText.setText(s);
    }

    @Override
    public final void afterTextChanged(Editable s) {

    }
}
