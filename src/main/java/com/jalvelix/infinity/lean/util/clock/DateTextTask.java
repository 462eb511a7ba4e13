/*
 * Formats the current time in the device's default time zone with a Joda-Time pattern on a
 * background thread. The result is set on the TextView on the UI thread in onPostExecute.
 */
package com.jalvelix.infinity.lean.util.clock;

import android.os.AsyncTask;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public final class DateTextTask extends AsyncTask<Void, Void, String> {
	private TextView textView;
	private final String format;

	@Override
	protected final String doInBackground(Void... params) {
		// For example, pattern "H:mm" at five past nine gives "9:05".
		return new DateTime(DateTimeZone.getDefault()).toString(format);
	}

	@Override
	protected final void onPostExecute(String date) {
		textView.setText(date);
	}

	public DateTextTask(TextView textView, String format) {
		this.textView = textView;
		this.format = format;
	}
}
