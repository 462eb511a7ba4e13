/*
 * Exercises the home screen's info panel: the date, the device location and its place name, theme
 * colours, and weather from three sources. setUp clears the InfoFragment location statics and
 * SnapshotApi.currentWeather, and starts a local WeatherServer whose URL is stored for both web
 * services. It also sets Celsius and the openweathermap service, so every test starts from the
 * same state. Tests arrange location, preferences or network before start builds Infinity, and
 * fetchWeather runs the delayed weather work before anything is read.
 */
package com.jalvelix.infinity.lean.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.awareness.SnapshotApi;
import com.google.android.gms.awareness.state.Weather;
import com.jalvelix.infinity.Host;
import com.jalvelix.infinity.Infinity;
import com.jalvelix.infinity.PlaceGeocoder;
import com.jalvelix.infinity.free.R;
import com.jalvelix.infinity.lean.util.location.FetchAddressIntentService;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.ref.WeakReference;
import java.time.Duration;

import weatherservice.WeatherServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaceGeocoder.class)
public class InfoWeatherTest {

    private Application app;
    private SharedPreferences prefs;
    private WeatherServer server;
    private Infinity infinity;

    @Before
    public void setUp() throws Exception {
        Host.runTasksInline();
        // These are static, so without the reset a fix or text from an earlier test would still be
        // there at the next start.
        Host.resetStatic(InfoFragment.class, "lastLocation");
        Host.resetStatic(InfoFragment.class, "lastLocationText");
        // Also static: the awareness test sets it, and clearing it keeps the other tests on the
        // web services.
        SnapshotApi.currentWeather = null;
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        server = new WeatherServer();
        // Both service URLs point at the one local server, so either weather_service value reaches
        // it.
        prefs.edit().putString("weather_url_openweathermap", server.url()).putString("weather_url_yahoo", server.url())
                .putBoolean("celsius_fahrenheit", true).putString("weather_service", "openweathermap").commit();
    }

    @After
    public void tearDown() {
        // Stops the server started in setUp and clears the static fix again.
        server.stop();
        Host.resetStatic(InfoFragment.class, "lastLocation");
    }

    /** Barcelona as the device's fix, on an enabled GPS provider. */
    private void locate() {
        locate(41.38, 2.17);
    }

    private void locate(double latitude, double longitude) {
        // Permission is granted before the fix is set so the panel can read it when it starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Host.locate(app, latitude, longitude);
    }

    private void start() {
        infinity = Robolectric.buildActivity(Infinity.class).setup().get();
        Host.settle(200);
    }

    private String text(int id) {
        return ((TextView) infinity.findViewById(id)).getText().toString();
    }

    @Test
    public void dateFollowsTheTickAndTheDateFormat() {
        prefs.edit().putString("date_format", "yyyy").commit();
        start();
        // The expected text is formatted from the current time with the same pattern.
        assertEquals(new DateTime().toString("yyyy"), text(R.id.date));
        prefs.edit().putString("date_format", "EEEE").commit();
        Host.settle(100);
        // The new format is checked after a time tick, sent once the preference change has
        // settled.
        infinity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        Host.settle(100);
        assertEquals(new DateTime().toString("EEEE"), text(R.id.date));
    }

    @Test
    public void aLocationShowsItsPlaceNameAndATapOpensTheMap() {
        PlaceGeocoder.answer("Barcelona");
        locate();
        start();
        // The place name comes from the address service, run here after start; it is both shown
        // and stored as last_location.
        Host.runAddressService(app);
        assertEquals("Barcelona", text(R.id.location));
        assertEquals("Barcelona", prefs.getString("last_location", null));
        assertEquals(View.GONE, infinity.findViewById(R.id.no_location).getVisibility());

        while (shadowOf(infinity).getNextStartedActivity() != null) {
            // the first run's welcome screen
        }
        ((View) infinity.findViewById(R.id.location).getParent()).performClick();
        // The map intent is a geo URI built from the fix, 41.38 and 2.17, with zoom 16.
        assertEquals("geo:41.38,2.17?z=16", shadowOf(infinity).getNextStartedActivity().getDataString());

        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // A fix on the newly enabled network provider must replace the static lastLocation without
        // another start.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location moved = new Location(LocationManager.NETWORK_PROVIDER);
        moved.setLatitude(48.85);
        moved.setLongitude(2.35);
        moved.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(moved);
        Host.settle(100);
        assertEquals(48.85, InfoFragment.lastLocation.getLatitude(), 0.001);
    }

    @Test
    public void dateAndThemeListenersLeaveAFragmentThatIsGone() {
        InfoFragment gone = new InfoFragment();
        WeakReference<InfoFragment> probe = new WeakReference<>(gone);
        PreferenceChangeListener listener = new PreferenceChangeListener(gone);
        DateFormatChangeListener older = new DateFormatChangeListener(gone);
        gone = null;
        // Loops until the collector clears the weak reference, so the test hangs if a listener
        // holds the fragment strongly.
        while (probe.get() != null) {
            System.gc();
        }
        // With the fragment gone these calls must return without throwing.
        listener.onSharedPreferenceChanged(prefs, "date_format");
        listener.onSharedPreferenceChanged(prefs, "theme");
        older.onSharedPreferenceChanged(prefs, "date_format");
    }

    @Test
    public void aGeocoderWithoutAnswerReportsNoAddress() {
        Location fix = new Location("gps");
        fix.setLatitude(1);
        fix.setLongitude(2);
        // One-element arrays let the anonymous receiver write back; -1 and null show that nothing
        // arrived.
        final int[] code = {-1};
        final String[] message = {null};
        Intent intent = new Intent(app, FetchAddressIntentService.class)
                .putExtra("com.jalvelix.infinity.lean.fragment.RECEIVER", new ResultReceiver(new Handler(Looper.getMainLooper())) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        code[0] = resultCode;
                        message[0] = resultData.getString("com.jalvelix.infinity.lean.fragment.RESULT_DATA_KEY");
                    }
                })
                .putExtra("com.jalvelix.infinity.lean.fragment.LOCATION_DATA_EXTRA", fix);
        // Runs the service's work on the test thread; this test sets no geocoder answer.
        Robolectric.buildIntentService(FetchAddressIntentService.class, intent).create().handleIntent();
        // Delivers the posted result so both arrays are filled before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, code[0]);
        assertEquals(app.getString(R.string.no_address_found), message[0]);
    }

    @Test
    public void withoutPermissionOrProvidersTheLocationIsOff() {
        start();
        // No location permission here gives "Location off"; with permission but both providers
        // disabled the text is "Locations off".
        assertEquals("Location off", text(R.id.location));
        assertEquals(View.VISIBLE, infinity.findViewById(R.id.no_location).getVisibility());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // A second start builds a fresh activity that reads the new permission and provider state.
        start();
        assertEquals("Locations off", text(R.id.location));
    }

    @Test
    public void infoPanelTakesTheThemeColours() {
        start();
        prefs.edit().putString("theme", "transparent_black_letters").commit();
        // Asserted straight after commit with no settle.
        assertEquals(app.getResources().getColor(R.color.lighttheme_textcolor), ((TextView) infinity.findViewById(R.id.date)).getCurrentTextColor());
    }

    private void fetchWeather() {
        // Moves the main looper's clock on by four seconds so work posted with a delay up to then
        // runs, then lets the load settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Host.settle(200);
    }

    @Test
    public void openWeatherMapWeatherIsShownAndStored() {
        locate();
        start();
        fetchWeather();
        assertEquals("18°C", text(R.id.temperature));
        assertEquals("Clear Sky", text(R.id.weather));
        assertEquals("Clear Sky", prefs.getString("weather", null));
        // 3200 is the stored value that the icon-less case shows as a hidden icon; a mapped
        // condition must store something else.
        assertNotEquals(3200, prefs.getInt("icon", 3200));

        // After the unit flag flips, another fetchWeather round shows the temperature in
        // Fahrenheit.
        prefs.edit().putBoolean("celsius_fahrenheit", false).commit();
        fetchWeather();
        assertEquals("65°F", text(R.id.temperature));
    }

    @Test
    public void yahooWeatherIsShownAndStored() {
        prefs.edit().putString("weather_service", "yahoo").commit();
        locate();
        start();
        fetchWeather();
        assertEquals("18°C", text(R.id.temperature));
        assertEquals("Clear Sky", text(R.id.weather));
        // The stored icon is the entry at index 32 of WeatherIconMap.yahooIconResIds.
        assertEquals(com.jalvelix.infinity.lean.weather.WeatherIconMap.yahooIconResIds[32], prefs.getInt("icon", 0));
    }

    @Test
    public void anOpenWeatherMapIdWithoutIconHidesTheIcon() {
        // For this fix the server answers a condition with no icon, so 3200 is stored and the icon
        // turns INVISIBLE.
        locate(59.91, 10.75);
        start();
        fetchWeather();
        assertEquals("Shower Sleet", text(R.id.weather));
        assertEquals(3200, prefs.getInt("icon", 0));
        assertEquals(View.INVISIBLE, infinity.findViewById(R.id.weather_icon).getVisibility());
    }

    @Test
    public void storedWeatherShowsAtStartAndStaysWithoutNetwork() {
        // Values from an earlier run; with 3200 as icon the icon starts hidden.
        prefs.edit().putString("temperature", "7°C").putString("weather", "Fog").putInt("icon", 3200).commit();
        locate();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network and none registered, the stored values must survive fetchWeather.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(connectivity).clearAllNetworks();
        start();
        fetchWeather();
        assertEquals("7°C", text(R.id.temperature));
        assertEquals("Fog", text(R.id.weather));
        assertEquals(View.INVISIBLE, infinity.findViewById(R.id.weather_icon).getVisibility());
    }

    @Test
    public void tappingTheWeatherSearchesTheWeb() {
        start();
        while (shadowOf(infinity).getNextStartedActivity() != null) {
            // the first run's welcome screen
        }
        ((View) infinity.findViewById(R.id.temperature).getParent().getParent()).performClick();
        assertEquals("https://www.google.nl/search?safe=on&site=&source=hp&q=weather",
                shadowOf(infinity).getNextStartedActivity().getDataString());
    }

    @Test
    public void awarenessWeatherIsShownThroughTheInfoPanel() {
        SnapshotApi.currentWeather = new Weather() {
            @Override
            public float getTemperature(int unit) {
                // 21.2 for CELSIUS is expected on screen as 21°C.
                return unit == CELSIUS ? 21.2f : 70.2f;
            }

            @Override
            public int[] getConditions() {
                return new int[] {CONDITION_RAINY};
            }
        };
        locate();
        start();
        // No fetchWeather is needed: the awareness answer is expected right after start.
        assertEquals("21°C", text(R.id.temperature));
        assertEquals("Rainy", prefs.getString("weather", null));
    }
}
