/*
 * Formats the current time in the device's default zone with a Joda-Time pattern on a background
 * thread, then sets the result on the text view in onPostExecute, which runs on the UI thread.
 */
package com.jalvelix.infinity.lean.util.clock;

import android.os.AsyncTask;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public final class TimeTextTask extends AsyncTask<Void, Void, String> {
    private TextView textView;
    private final String format;

    public TimeTextTask(TextView textView, String format) {
        this.textView = textView;
        this.format = format;
    }

    @Override
    protected final String doInBackground(Void... params) {
        return new DateTime(DateTimeZone.getDefault()).toString(format);
    }

    @Override
    protected final void onPostExecute(String time) {
        textView.setText(time);
    }
}
