/*
 * Switches a TextView's text size between clock and name sizing based on the "showclock"
 * preference. When the preference is on, it uses the clock size and starts a DateTextTask that
 * writes the current time in the given format. When it is off, it only sets the name size and
 * leaves the text as it is. The constructor applies this once, and onReceive repeats it for every
 * broadcast the receiver gets.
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

public final class ClockTextReceiver extends BroadcastReceiver {
    private final TextView textView;
    private final String format;
    /**
     * The context is held weakly and dereferenced only to reach the dimension resources for the
     * two text sizes.
     */
    private WeakReference<Context> contextRef;

    public ClockTextReceiver(Context context, TextView textView, String format) {
        this.textView = textView;
        this.format = format;
        contextRef = new WeakReference<Context>(context);
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("showclock", false)) {
            this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contextRef.get().getResources().getDimensionPixelSize(R.dimen.clockTextSize));
            DateTextTask task = new DateTextTask(this.textView, format);
            task.execute();
        } else {
            this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contextRef.get().getResources().getDimensionPixelSize(R.dimen.nameTextSize));
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The preference is read again on each broadcast, so turning the clock on or off takes
        // effect at the next broadcast.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("showclock", false)) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contextRef.get().getResources().getDimensionPixelSize(R.dimen.clockTextSize));
            DateTextTask task = new DateTextTask(textView, format);
            task.execute();
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contextRef.get().getResources().getDimensionPixelSize(R.dimen.nameTextSize));
        }
    }
}
