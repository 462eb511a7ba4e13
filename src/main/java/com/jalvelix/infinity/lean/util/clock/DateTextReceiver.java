/*
 * Refreshes a TextView with the current date text. The constructor runs a DateTextTask at once,
 * and each received broadcast runs a new one with the same format.
 */
package com.jalvelix.infinity.lean.util.clock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

public final class DateTextReceiver extends BroadcastReceiver {
	private final TextView textView;
	private final String format;

	public DateTextReceiver(TextView textView, String format) {
		this.textView = textView;
		this.format = format;
		new DateTextTask(textView, format).execute();
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// A fresh task is needed each time because an AsyncTask instance can be executed only
		// once.
		new DateTextTask(textView, format).execute();
	}
}
