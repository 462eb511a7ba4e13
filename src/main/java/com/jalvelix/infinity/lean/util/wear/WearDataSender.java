/*
 * Writes weather, location and calendar data to the Wearable Data Layer as urgent data items under
 * fixed /infinity paths, each only when the phone's wear companion app is installed. The static
 * send methods take the client as a parameter. An instance only builds and connects a client of
 * its own, and its connection callbacks do nothing. Whether the app is installed is checked once
 * and cached in a static field for the rest of the process.
 */
package com.jalvelix.infinity.lean.util.wear;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.jalvelix.infinity.lean.calendar.CalendarEvent;

public final class WearDataSender implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener{

    /**
     * Connected asynchronously in buildClient, so it may not be connected yet when a caller first
     * uses it.
     */
    public GoogleApiClient client;

    /**
     * Null until the first check, then holds the answer, so installing or removing the app is not
     * noticed while the process lives.
     */
    private static Boolean wearAppInstalled;

    public WearDataSender(Context context) {

        buildClient(context);
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    private synchronized void buildClient(Context context) {

        client = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Wearable.API)
                .build();

        // connect returns at once; the connection completes in the background and reports to
        // onConnected or onConnectionFailed.
        client.connect();
    }

    public static Boolean isWearInstalled(Context context) {

        // Check that the wear app is installed
        if (wearAppInstalled == null) {
            wearAppInstalled = isPackageInstalled("com.google.android.wearable.app", context);
        }

        return wearAppInstalled;
    }

    private static boolean isPackageInstalled(String packageName, Context context) {

        // getApplicationIcon throws NameNotFoundException for a package that is not installed,
        // which serves as the presence test.
        PackageManager packageManager = context.getPackageManager();

        try {
            packageManager.getApplicationIcon(packageName);
        }
        catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        return true;
    }

    public static void sendWeather(Context context, GoogleApiClient client, String temperature, String weather, int icon, String service) {

        if(isWearInstalled(context)) {

            PutDataMapRequest dataMap = PutDataMapRequest.create("/infinity/weatherupdate");
            // Urgent items are delivered to the watch at once instead of being batched.
            dataMap.setUrgent();
            dataMap.getDataMap().putString("temperature", temperature);
            dataMap.getDataMap().putString("weather", weather);
            dataMap.getDataMap().putInt("icon", icon);
            dataMap.getDataMap().putString("service", service);

            PutDataRequest request = dataMap.asPutDataRequest();
            // The pending result is not awaited, so the put is queued and the method returns
            // immediately.
            Wearable.DataApi.putDataItem(client, request);
        }
    }

    public static void sendLocation(Context context, GoogleApiClient client, String location) {

        if(isWearInstalled(context)) {

            Log.d("location", "sending location : " + location);

            // The answer is written to the same path that the listener service matches for the
            // watch's location request.
            PutDataMapRequest dataMap = PutDataMapRequest.create("/infinity/locationrequest");
            dataMap.setUrgent();
            dataMap.getDataMap().putString("location", location);

            PutDataRequest request = dataMap.asPutDataRequest();
            Wearable.DataApi.putDataItem(client, request);
        }
    }

    public static void sendCalendarEvent(Context context, GoogleApiClient client, CalendarEvent calendarEvent) {

        // Nothing is sent for a null event or a null client; otherwise a new item is created at
        // the calendar update path.
        if(calendarEvent != null) {

            if(isWearInstalled(context) && client != null) {

                PutDataMapRequest dataMap = PutDataMapRequest.create("/infinity/calendarupdate");
                dataMap.setUrgent();
                dataMap.getDataMap().putString("title", calendarEvent.title);
                dataMap.getDataMap().putString("date", calendarEvent.getLocalizedDate(context));
                dataMap.getDataMap().putString("time", calendarEvent.getTimeRange());
                dataMap.getDataMap().putString("account", calendarEvent.calendarName);

                PutDataRequest request = dataMap.asPutDataRequest();
                Wearable.DataApi.putDataItem(client, request);
            }
        }
    }

    /**
     * Builds on the data item it is given and keeps that item's path, so the reply overwrites the
     * event fields of the watch's request item rather than creating a new item.
     */
    public static void sendCalendarEventItem(Context context, GoogleApiClient client, CalendarEvent calendarEvent, DataMapItem dataItem) {

        if(calendarEvent != null && isWearInstalled(context)) {

            if(client != null) {

                PutDataMapRequest dataMap = PutDataMapRequest.createFromDataMapItem(dataItem);
                dataMap.setUrgent();
                dataMap.getDataMap().putString("title", calendarEvent.title);
                dataMap.getDataMap().putString("date", calendarEvent.getLocalizedDate(context));
                dataMap.getDataMap().putString("time", calendarEvent.getTimeRange());
                dataMap.getDataMap().putString("account", calendarEvent.calendarName);

                PutDataRequest request = dataMap.asPutDataRequest();
                Wearable.DataApi.putDataItem(client, request);
            }
        }
    }
}
