/*
 * Finishes the AboutActivity given at construction whenever any view using this listener is
 * clicked.
 */
package com.jalvelix.infinity.lean;

import android.view.View;

/**
 * Closes an activity on a view click.
 */
final class FinishOnClickListener implements View.OnClickListener {

    final AboutActivity activity;


    FinishOnClickListener(final AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        activity.finish();
    }
}
