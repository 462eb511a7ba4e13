/*
 * Shows the current place name and a minute-updated date, and keeps them in step with the device
 * location and the user's settings. onCreateView builds the view, registers a preference listener
 * and a minute-tick receiver, and connects a Play services client. Once it connects, onConnected
 * takes a location snapshot whose callback asks for a weather snapshot for a WeatherFragment,
 * while onResume and onPause start and stop hourly fused location updates. Each new fix goes to an
 * address service, whose answer comes back through LocationResultReceiver to the label, the saved
 * "last_location" preference and, when a wear helper exists, the watch. The last fix and its text
 * are static, so every instance shares them.
 */
package com.jalvelix.infinity.lean.info;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.awareness.Awareness;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.jalvelix.infinity.Infinity;
import com.jalvelix.infinity.free.R;
import com.jalvelix.infinity.lean.settings.ThemeMode;
import com.jalvelix.infinity.lean.util.clock.TimeTickReceiver;
import com.jalvelix.infinity.lean.util.location.FetchAddressIntentService;
import com.jalvelix.infinity.lean.util.wear.WearDataSender;
import com.jalvelix.infinity.lean.weather.WeatherFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The host activity must implement OnFragmentInteractionListener, or attaching throws, and the
 * wear code below also casts it to Infinity.
 */
public class InfoFragment extends Fragment  implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener{

    private OnFragmentInteractionListener listener;

    TextView locationView;
    TextView dateView;
    Activity activity;
    View rootView;
    /**
     * Static, so a new instance starts from the previous fix and the map tap works before any new
     * update arrives.
     */
    public static Location lastLocation;
    /**
     * Loaded from the "last_location" preference in onCreateView and replaced by each address
     * result.
     */
    public static String lastLocationText;
    TimeTickReceiver timeTickReceiver;
    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    @SuppressLint("ParcelCreator")
    final class LocationResultReceiver extends ResultReceiver {
        public LocationResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected final void onReceiveResult(final int resultCode, final Bundle resultData) {
            // The text is taken before the result code is checked, so lastLocationText changes for
            // any code, but only code 0 reaches the view, the preference and the watch.
            lastLocationText = resultData.getString("com.jalvelix.infinity.lean.fragment.RESULT_DATA_KEY");

            if (resultCode == 0 && activity != null) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                editor.putString("last_location", lastLocationText);
                editor.apply();

                locationView.setText(lastLocationText);
                rootView.findViewById(R.id.no_location).setVisibility(View.GONE);

                if (activity != null && WearDataSender.isWearInstalled(activity)
                        && ((Infinity) activity).wearHelper != null) {
                    WearDataSender.sendLocation(activity, ((Infinity) activity).wearHelper.client, lastLocationText);
                }
            }
            resultPending = false;
        }
    }
    private LocationResultReceiver resultReceiver;
    boolean resultPending;
    /**
     * Set by onResume or onConnected when updates are requested and cleared by onPause, so the two
     * request paths never register this listener twice.
     */
    private boolean locationUpdatesActive;
    private WeatherFragment weatherFragment;
    private PreferenceChangeListener preferenceListener;
    /**
     * Lets onDestroyView and PreferenceChangeListener unregister the tick receiver only while it
     * is registered, because unregistering an unknown receiver throws IllegalArgumentException.
     */
    boolean receiverRegistered;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        locationRequest = new LocationRequest();
        // Updates are requested once an hour. The fastest interval lets updates requested by other
        // clients arrive at most once a minute.
        locationRequest.setInterval(DateUtils.HOUR_IN_MILLIS);
        locationRequest.setFastestInterval(DateUtils.MINUTE_IN_MILLIS);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // One receiver per fragment, passed in every address request made by startAddressService.
        resultReceiver = new LocationResultReceiver(new Handler());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_lean_info, container, false);
        dateView = rootView.findViewById(R.id.date);
        locationView = rootView.findViewById(R.id.location);

        // onAttach runs before onCreateView, so activity is already set here.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // Empty when no address has ever been saved.
        lastLocationText = preferences.getString("last_location", "");
        preferenceListener = new PreferenceChangeListener(this);
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);

        // The default pattern shows a day number, a short month name and a four-digit year.
        final String dateFormat = preferences.getString("date_format", "d MMM yyyy");
        timeTickReceiver = new TimeTickReceiver(dateView, dateFormat);
        // ACTION_TIME_TICK arrives once a minute and only reaches receivers registered in code, so
        // this registration is what keeps the date current; onDestroyView undoes it.
        activity.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        receiverRegistered = true;

        rootView.setOnClickListener(view -> {
            // No fix yet means the tap does nothing. Latitude 41.38 and longitude 2.17 give
            // "geo:41.38,2.17?z=16".
            if (lastLocation != null) {
                String uri = "geo:" + lastLocation.getLatitude()
                        + "," + lastLocation.getLongitude();
                Uri webViewPage = Uri.parse(uri + "?z=16");
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, webViewPage);
                activity.startActivity(mapIntent);
            }
        });

        // The client is built and connected for each view; onConnected carries the flow on and
        // onDestroyView disconnects it.
        buildApiClient();
        apiClient.connect();
        // isInEditMode is true only in a layout preview, where sample text stands in for a real
        // address.
        if (rootView.isInEditMode()) {
            locationView.setText("Barcelona");
            rootView.findViewById(R.id.no_location).setVisibility(View.GONE);
        } else {
            locationView.setText(lastLocationText);
            // The no-location marker is hidden even when the saved text is empty.
            rootView.findViewById(R.id.no_location).setVisibility(View.GONE);

            if (activity != null && WearDataSender.isWearInstalled(activity) && ((Infinity) activity).wearHelper != null) {
                WearDataSender.sendLocation(activity, ((Infinity) activity).wearHelper.client, lastLocationText);
            }

            // A fix kept from an earlier instance is turned into an address at once, without
            // waiting for the client to connect.
            if (lastLocation != null) {
                startAddressService();
            }
        }

        applyTheme(preferences);
        return rootView;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        if (activity != null && WearDataSender.isWearInstalled(activity) && ((Infinity) activity).wearHelper != null) {
            WearDataSender.sendLocation(activity, ((Infinity) activity).wearHelper.client, lastLocationText);
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }

        try {
            // The cast fails for a host without the interface, and the exception is rethrown with
            // a message naming the context.
            listener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

        if (activity != null && WearDataSender.isWearInstalled(activity) && ((Infinity) activity).wearHelper != null) {
            WearDataSender.sendLocation(activity, ((Infinity) activity).wearHelper.client, lastLocationText);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // What onCreateView registered and connected goes with its view.
        PreferenceManager.getDefaultSharedPreferences(activity).unregisterOnSharedPreferenceChangeListener(preferenceListener);
        if (receiverRegistered) {
            activity.unregisterReceiver(timeTickReceiver);
            receiverRegistered = false;
        }
        // onPause runs before onDestroyView, so fused updates were already removed when the client
        // disconnects here.
        apiClient.disconnect();
    }

    @Override
    public void onConnected(Bundle savedInstanceState) {

        // Without fine location permission neither the snapshot nor updates start, and the label
        // reads "Location off".
        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // When the fragment is not yet added, this retries every 4 seconds. The retry is posted
            // to the root view, so it runs on the main thread, and only while the view is attached.
            if (isAdded()) {
                final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                if (isLocationEnabled(activity)) {
                    // Passes the kept weatherFragment, which stays null until some caller of
                    // fetchLocation supplies one.
                    fetchLocation(weatherFragment);
                } else {
                    // Distinct from "Location off": here permission exists but both location
                    // providers are disabled.
                    locationView.setText("Locations off");
                    rootView.findViewById(R.id.no_location).setVisibility(View.VISIBLE);
                }
                // A resume that ran before the connection finished could not request updates.
                if (isResumed() && !locationUpdatesActive) {
                    locationUpdatesActive = true;
                    LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
                }

            } else {
                // retry once the fragment is attached
                Runnable runnable = () -> onConnected(savedInstanceState);
                rootView.postDelayed(runnable, 4000);
            }
        } else {
            locationView.setText("Location off");
            rootView.findViewById(R.id.no_location).setVisibility(View.VISIBLE);
        }
    }

    /**
     * True when the GPS or the network provider is enabled; a provider check that throws counts as
     * disabled. GPS off with network on gives true.
     */
    private static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager)
                context.getSystemService(Context.LOCATION_SERVICE);

        boolean enabledGps = false;
        try {
            enabledGps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {}

        boolean enabledNetwork = false;
        try {
            enabledNetwork = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {}

        return enabledGps || enabledNetwork;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        // Only failures that have a resolution are acted on, and request code 9000 comes back to
        // the activity's onActivityResult; other failures leave the fragment without location.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(activity, 9000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLocationChanged(Location place) {
        // Each fused update replaces the shared fix and asks for its address.
        lastLocation = place;
        startAddressService();
    }

    @Override
    public void onConnectionSuspended(int i) { }

    /**
     * Takes a one-off Awareness location snapshot whose callback stores the fix and then calls
     * loadWeather, so a weather request follows each successful snapshot. A null argument keeps
     * the fragment given earlier, and nothing happens without permission or while the client is
     * not connected.
     */
    public final void fetchLocation(final WeatherFragment weatherFragment) {
        if (weatherFragment != null) {
            Log.d("info", "weatherFragment : " + weatherFragment);
            this.weatherFragment = weatherFragment;
        }

        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            Log.d("info", "location allowed");
            Log.d("info", "mGoogleApiClient.isConnected() : " + apiClient.isConnected());
            if (apiClient.isConnected()) {
                Awareness.SnapshotApi.getLocation(apiClient)
                        .setResultCallback(locationResult -> {
                            if (!locationResult.getStatus().isSuccess()) {
                                Log.e("info", "Could not get location.");
                                return;
                            }
                            lastLocation = locationResult.getLocation();
                            loadWeather(this.weatherFragment);
                            Log.i("info", "Lat: " + lastLocation.getLatitude() + ", Lon: "
                                    + lastLocation.getLongitude());
                        });

                // Runs as soon as the request is sent, before its callback, so it resolves the fix
                // held before this snapshot.
                if (lastLocation != null) {
                    startAddressService();
                }
            }
        }
    }

    /**
     * Requests an Awareness weather snapshot and passes the result to
     * weatherFragment.updateWeather, then checks whether the two views overlap. The callback
     * dereferences weatherFragment, so it must be non-null by then, and nothing happens without
     * permission or while the client is not connected.
     */
    public final void loadWeather(final WeatherFragment weatherFragment) {
        Log.d("info", "loadWeather" );
        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            Log.d("info", "location allowed");
            Log.d("info", "mGoogleApiClient.isConnected() : " + apiClient.isConnected());
            if (apiClient.isConnected()) {
                // The 12-hour pattern is only used to time-stamp the log lines around the request.
                final SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm:ss");
                Log.d("weather", "executing getWeather() " + dateFormat.format(new Date()));
                Awareness.SnapshotApi.getWeather(apiClient)
                        .setResultCallback(weatherResult -> {
                            Log.d("weather", "result received getWeather() " + dateFormat.format(new Date()));
                            if (!weatherResult.getStatus().isSuccess()) {
                                Log.e("Weather", "Could not get weather.");
                                Log.d("weather", "Result: " + weatherResult);
                                Log.d("weather", "Canceled: " + weatherResult.getStatus().isCanceled());
                                Log.d("weather", "Canceled: " + weatherResult.getStatus().isCanceled());
                                Log.d("weather", "Canceled: " + weatherResult.getStatus().isCanceled());
                                Log.d("weather", "Result: " + weatherResult.getStatus().getStatusMessage());
                                return;
                            }

                            Log.d("weather", "Result: " + weatherResult);
                            Log.d("weather", "Result: " + weatherResult.getWeather());
                            Log.d("weather", "Result: " + weatherResult.getStatus().getStatusMessage());

                            if (weatherResult != null) {
                                weatherFragment.updateWeather(weatherResult.getWeather());
                            }

                            // shrink the texts when the info and weather views overlap
                            final float wx= weatherFragment.getView().getX();
                            // ix is the right edge of this fragment's view and wx the left edge of
                            // the weather view, each in its parent's coordinates. An info view at
                            // x 40 with width 500 ends at 540, so a weather view starting at 520
                            // overlaps and triggers the shrink.
                            final float ix = getView().getX() + getView().getWidth();
                            Log.d("clock", "weatherX : " + wx + " infox : " + ix);
                            // Sizes are only reduced here; once shrunk to 11sp the four texts keep
                            // that size for the life of these views.
                            if (ix > wx) {
                                TextView location = getView().findViewById(R.id.location);
                                TextView date = getView().findViewById(R.id.date);
                                TextView weatherText  = weatherFragment.getView().findViewById(R.id.weather);
                                TextView temperature = weatherFragment.getView().findViewById(R.id.temperature);
                                location.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                                date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                                weatherText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                                temperature.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                                location.invalidate();
                                date.invalidate();
                            }
                        });

                // As in fetchLocation, this resolves the fix held before the callback runs.
                if (lastLocation != null) {
                    startAddressService();
                }
            }
        }
    }

    // when initializing
    private synchronized void buildApiClient() {
        apiClient = new GoogleApiClient.Builder(activity).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .addApi(Awareness.API)
                .build();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (apiClient.isConnected()) {
            // Updates are removed only through a connected client; clearing the flag lets the next
            // resume or connection request them again.
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            locationUpdatesActive = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag stops a second request for the same listener. If connect has not finished, no
        // updates start here, and onConnected requests them.
        if (apiClient.isConnected() && !locationUpdatesActive) {
            if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                locationUpdatesActive = true;
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
            } else {
                locationView.setText("Location off");
                rootView.findViewById(R.id.no_location).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Declares no methods, so the only requirement on the host is that it implements it.
     */
    public interface OnFragmentInteractionListener {
    }

    private void startAddressService() {
        // The service gets this fragment's receiver and the current shared fix, and answers
        // through onReceiveResult.
        Intent intent = new Intent(activity, FetchAddressIntentService.class);
        intent.putExtra("com.jalvelix.infinity.lean.fragment.RECEIVER", resultReceiver);
        intent.putExtra("com.jalvelix.infinity.lean.fragment.LOCATION_DATA_EXTRA", lastLocation);
        // startForegroundService exists only from API 26, and the platform expects the started
        // service to call startForeground shortly after it starts.
        activity.startForegroundService(intent);
    }

    final void applyTheme(SharedPreferences preferences) {
        // getResources, used when applying colours, throws when the fragment is not attached, so
        // this does nothing before attach or after detach.
        if (activity != null && isAdded()) {
            // A missing theme preference falls back to the "light" label.
            final ThemeMode themeMode = ThemeMode.fromLabel(preferences.getString("theme", "light"));

            applyThemeColors(locationView, themeMode);
            applyThemeColors(dateView, themeMode);
        }
    }

    private void applyThemeColors(TextView textView, ThemeMode themeMode) {
        if (isAdded()) {
            // Every mode except TRANSPARENT_BLACK_LETTERS gets the dark-theme text colour with a
            // soft 5-pixel shadow; that one mode gets the light-theme colour and a zero-radius,
            // fully transparent shadow.
            switch (themeMode) {
                case LIGHT:
                    textView.setTextColor(getResources().getColor(R.color.darktheme_textcolor));
                    textView.setShadowLayer(5, 0, 0, Color.parseColor("#77000000"));
                    break;

                case DARK:
                case BLACK:
                    textView.setTextColor(getResources().getColor(R.color.darktheme_textcolor));
                    textView.setShadowLayer(5, 0, 0, Color.parseColor("#77000000"));
                    break;

                case TRANSPARENT_WHITE_LETTERS:
                    textView.setTextColor(getResources().getColor(R.color.darktheme_textcolor));
                    textView.setShadowLayer(5, 0, 0, Color.parseColor("#77000000"));
                    break;

                case TRANSPARENT_BLACK_LETTERS:
                    textView.setTextColor(getResources().getColor(R.color.lighttheme_textcolor));
                    textView.setShadowLayer(0, 0, 0, Color.parseColor("#00000000"));
                    break;
            }
        }
    }
}
