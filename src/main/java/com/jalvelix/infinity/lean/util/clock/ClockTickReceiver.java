/*
 * Keeps a text view in step with the "showclock" preference each time a broadcast arrives. With
 * the preference on, the view gets the clock text size and a TimeTextTask writes the formatted
 * current time into it. With it off, only the size switches to the name size and the text is left
 * as it is. The constructor runs the same check once, so the view is set before the first
 * broadcast.
 */
package com.jalvelix.infinity.lean.util.clock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.TextView;

import com.jalvelix.infinity.free.R;

import java.lang.ref.WeakReference;

public final class ClockTickReceiver extends BroadcastReceiver {
    private final String format;
    private final TextView textView;
    private WeakReference<Context> contextRef;

    public ClockTickReceiver(Context context, TextView textView, String format) {
        this.textView = textView;
        this.format = format;
        this.contextRef = new WeakReference<>(context);

        // Update immediately
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("showclock", false)) {
            this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contextRef.get().getResources().getDimensionPixelSize(R.dimen.clockTextSize));
            new TimeTextTask(textView, format).execute();
        } else {
            this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contextRef.get().getResources().getDimensionPixelSize(R.dimen.nameTextSize));
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("showclock", false)) {
            // Resources come from the context passed to the constructor, held weakly, not from the
            // context handed to onReceive.
            this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contextRef.get().getResources().getDimensionPixelSize(R.dimen.clockTextSize));
            new TimeTextTask(textView, format).execute();
        } else {
            this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contextRef.get().getResources().getDimensionPixelSize(R.dimen.nameTextSize));
        }
    }
}
