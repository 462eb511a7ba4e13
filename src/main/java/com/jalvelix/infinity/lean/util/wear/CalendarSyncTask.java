package com.jalvelix.infinity.lean.util.wear;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMapItem;
import com.jalvelix.infinity.lean.calendar.CalendarEvent;

import java.lang.ref.WeakReference;

/**
 * Sends one calendar event to the watch in the background. The weak references keep the task from
 * holding the context or client alive, so either may be null by the time it runs.
 */
public final class CalendarSyncTask extends AsyncTask<CalendarEvent, Void, Void> {

    private WeakReference<GoogleApiClient> clientRef;
    private WeakReference<Context> contextRef;
    private final DataMapItem dataItem;

    public CalendarSyncTask(Context context, GoogleApiClient client, DataMapItem dataItem) {
        clientRef = new WeakReference<GoogleApiClient>(client);
        contextRef = new WeakReference<Context>(context);
        this.dataItem = dataItem;
    }

    @Override
    protected Void doInBackground(CalendarEvent... events) {

        // Only events[0] is used, and with no argument, or once the context or the client has been
        // collected, nothing is sent. A null dataItem creates a new update item; otherwise the
        // request's item is rewritten.
        if(events.length > 0 && contextRef.get() != null && clientRef.get() != null) {
            if(dataItem == null) {
                WearDataSender.sendCalendarEvent(contextRef.get(), clientRef.get(), events[0]);
            }
            else {
                WearDataSender.sendCalendarEventItem(contextRef.get(), clientRef.get(), events[0], dataItem);
            }

        }

        return null;
    }
}
