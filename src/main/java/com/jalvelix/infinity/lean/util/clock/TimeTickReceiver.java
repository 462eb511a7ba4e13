/*
 * Writes the formatted current time into a text view once at construction and again on every
 * broadcast. Each write uses a fresh TimeTextTask because an AsyncTask instance can be executed
 * only once.
 */
package com.jalvelix.infinity.lean.util.clock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

public final class TimeTickReceiver extends BroadcastReceiver {
    private final String format;
    private final TextView textView;

    public TimeTickReceiver(TextView textView, String format) {
        this.textView = textView;
        this.format = format;
        new TimeTextTask(textView, format).execute();
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        new TimeTextTask(textView, format).execute();
    }
}
