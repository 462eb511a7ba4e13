/*
 * Reverse-geocodes a Location passed in an intent into a locality name and returns it through a
 * ResultReceiver taken from the same intent. For each intent the service first posts a foreground
 * notification, then reads the receiver and the location and asks the Geocoder for at most one
 * address. It then sends either the locality with code 0 or an error text with code 1 through
 * sendResult. The receiver is kept in a field, so sendResult works only after onHandleIntent has
 * set it for the current intent.
 */
package com.jalvelix.infinity.lean.util.location;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.jalvelix.infinity.Infinity;
import com.jalvelix.infinity.free.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {

    /**
     * Fixed id for the foreground notification, so each intent reuses the same notification rather
     * than adding another.
     */
    private static int notificationId = 1337;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public FetchAddressIntentService() {
        super("AddressService");
    }

    /**
     * Set again from each intent; IntentService handles intents one at a time on its worker
     * thread, so one intent's receiver is not replaced while it is still in use.
     */
    protected ResultReceiver resultReceiver;

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("AddressService", "onHandleIntent");

        Intent notificationIntent = new Intent(this, Infinity.class);

        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, notificationIntent, 0);

        String channelId = "com.jalvelix.infinity.paid";

        // Notification channels exist only from Android O; on older versions the channel id passed
        // to the builder is ignored.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Infinity",
                    NotificationManager.IMPORTANCE_MIN);

            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }

        Notification notification = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.infinity_logo)
                .setContentTitle("Infinity Launcher")
                .setContentText("Retrieving Location")
                .setContentIntent(pendingIntent)
                .build();

        // The service moves to the foreground before any checks, so the notification is shown even
        // when the intent is rejected just below.
        startForeground(notificationId, notification);

        String errorMessage = "";

        resultReceiver = intent.getParcelableExtra("com.jalvelix.infinity.lean.fragment.RECEIVER");

        if (resultReceiver == null) {
            Log.wtf("AddressService", "No receiver received. There is nowhere to send the results.");
            return;
        }

        Location location = intent
                .getParcelableExtra("com.jalvelix.infinity.lean.fragment.LOCATION_DATA_EXTRA");

        if (location == null) {
            errorMessage = getString(R.string.no_location_data_provided);
            Log.wtf("AddressService", errorMessage);
            sendResult(1, errorMessage);
            return;
        }

        Log.d("AddressService", "location.lat : " + location.getLatitude());
        Log.d("AddressService", "location.long : " + location.getLongitude());

        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        List<Address> addresses = null;

        try {
            // Asks for at most one result, and the lookup blocks this worker thread; on an
            // exception addresses stays null and errorMessage records why.
            addresses = geocoder.getFromLocation(
                    location.getLatitude(), location.getLongitude(),
                    1);
        } catch (IOException ioException) {
            errorMessage = getString(R.string.service_not_available);
            Log.e("AddressService", errorMessage, ioException);
        } catch (IllegalArgumentException illegalArgumentException) {
            // Thrown for a latitude outside -90 to 90 or a longitude outside -180 to 180.
            errorMessage = getString(R.string.invalid_lat_long_used);
            Log.e("AddressService", errorMessage + ". Latitude = " + location.getLatitude() +
                    ", Longitude = " + location.getLongitude(), illegalArgumentException);
        }

        // A failed lookup and an empty result both end here; an error text set by a catch is kept,
        // and no_address_found is used only when no exception occurred, e.g. an IOException sends
        // service_not_available with code 1.
        if (addresses == null || addresses.size() == 0) {
            if (errorMessage.isEmpty()) {
                errorMessage = getString(R.string.no_address_found);
                Log.e("AddressService", errorMessage);
            }

            sendResult(1, errorMessage);
        } else {
            Address address = addresses.get(0);

            Log.d("AddressService", "address : " + address.getLocality());
            Log.d("AddressService", "address : " + address.getSubLocality());

            // getMaxAddressLineIndex is -1 when the address has no lines, so the loop then logs
            // nothing.
            for (int i = 0; i < address.getMaxAddressLineIndex() + 1; i++) {
                Log.d("AddressService", "line " + i +" : " + address.getAddressLine(i));
            }

            Log.d("AddressService", "address : " + address.getCountryName());

            // Only the locality goes back to the caller, and it can be null when the geocoder
            // supplies none.
            sendResult(0, address.getLocality());
        }
    }

    /**
     * Puts the message under the result key and hands it, with the code, to the receiver saved by
     * onHandleIntent.
     */
    private void sendResult(int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("com.jalvelix.infinity.lean.fragment.RESULT_DATA_KEY", message);
        resultReceiver.send(resultCode, bundle);
    }
}
