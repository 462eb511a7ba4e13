/*
 * Answers requests that the watch posts as data items: weather from shared preferences, the last
 * location text, the current calendar event, and the profile and cover images. Each callback
 * freezes the events and connects the shared client with a blocking wait. It then dispatches on
 * each item's path, either to WearDataSender directly or to an AsyncTask. The calendar event and
 * the location text are read from static fields, so a request gets only what those fields hold at
 * that moment.
 */
package com.jalvelix.infinity.lean.util.wear;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.jalvelix.infinity.lean.calendar.CalendarEvent;
import com.jalvelix.infinity.lean.info.InfoFragment;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class WearListenerService extends WearableListenerService {

    /**
     * While this is null, calendar requests go unanswered.
     */
    public static CalendarEvent calendarEvent;

    private int icon;
    private String temperature, weather;
    private GoogleApiClient googleApiClient;

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {

        // Freezing copies the events so they stay usable after the buffer is released.
        final List<DataEvent> events = FreezableUtils
                .freezeIterable(dataEvents);

        // One client serves every callback of this service, and is disconnected in onDestroy.
        if (googleApiClient == null)
            googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .build();

        // A blocking wait is allowed because this callback runs off the main thread; if no
        // connection is made within 30 seconds, every event in the batch is dropped.
        ConnectionResult connectionResult = googleApiClient.blockingConnect(30, TimeUnit.SECONDS);

        if (!connectionResult.isSuccess()) {
            Log.e("Data", "Failed to connect to GoogleApiClient.");
            return;
        }

        // Answer each request the watch posted as a data item.
        for (DataEvent event : events) {

            if (event.getDataItem().getUri().getPath().equals("/infinity/weatherrequest")) {

                final SharedPreferences prefs = PreferenceManager
                        .getDefaultSharedPreferences(this);

                // Missing values fall back to empty strings, and to -1 for the icon.
                temperature = prefs.getString("temperature", "");
                weather = prefs.getString("weather", "");
                icon = prefs.getInt("icon", -1);

                String service = "yahoo";

                WearDataSender.sendWeather(this, googleApiClient, temperature, weather, icon, service);
            }

            if (event.getDataItem().getUri().getPath().equals("/infinity/locationrequest")) {

                Log.d("location", "Location request received");

                WearDataSender.sendLocation(this, googleApiClient, InfoFragment.lastLocationText);
            }

            if (event.getDataItem().getUri().getPath().equals("/infinity/calendarrequest")) {

                if (calendarEvent != null) {

                    DataMapItem dataItem = DataMapItem.fromDataItem(event.getDataItem());

                    // The task rewrites the request item itself with the event's fields.
                    new CalendarSyncTask(this, googleApiClient, dataItem).execute(calendarEvent);
                }
            }

            if(event.getDataItem().getUri().getPath().equals("/infinity/imagerequest")) {

                DataMapItem dataItem = DataMapItem.fromDataItem(event.getDataItem());

                // DataMap.getInt yields 0 for a missing key, so a request without a size keeps the
                // previous one; only the width is tested and the height is copied as given, e.g.
                // 360 by 180 replaces 320 by 200.
                int imageWidth = dataItem.getDataMap().getInt("coverWidth");
                int imageHeight = dataItem.getDataMap().getInt("coverHeight");

                if(imageWidth > 0) {
                    WearImageSender.imageWidth = imageWidth;
                    WearImageSender.imageHeight = imageHeight;
                }

                // Both images are read from files in the app's private storage; if either file is
                // missing its load fails and nothing is sent.
                new ProfileAndCoverTask(
                        this,
                        googleApiClient,
                        getFileStreamPath("InfinityProfileImage.png").getAbsolutePath(),
                        getFileStreamPath("InfinityCoverImage.png").getAbsolutePath())
                        .execute();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (googleApiClient != null)
            googleApiClient.disconnect();
    }
}
