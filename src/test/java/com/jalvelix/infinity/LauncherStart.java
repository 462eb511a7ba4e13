/*
 * Sets up a full scene, builds the home screen, waits for its loaders, location lookup and weather
 * fetch, and captures the result. Both weather URLs point at a local WeatherServer, the location
 * is fixed and every Geocoder answers through PlaceGeocoder, and two upcoming events fill the
 * calendar. After the waits the decor view is measured, laid out and drawn into a bitmap, which is
 * saved as a PNG, and the visible texts are printed under their resource entry names.
 */
package com.jalvelix.infinity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Location;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;


import weatherservice.WeatherServer;

/**
 * The start: runs the launcher in Robolectric as a device's home button would, after doing the host's
 * part (installed apps, the stand-ins), saves a screenshot of the home screen and prints its texts.
 * Run it with: mvn -q test -Dtest=LauncherStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp-xhdpi", shadows = PlaceGeocoder.class)
public class LauncherStart {

    @Test
    public void start() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        IntentFilter maps = new IntentFilter("android.intent.action.VIEW");
        maps.addDataScheme("geo");
        Host.installApp(app, "com.example.maps", "com.example.maps.MapsActivity", "Maps", maps);
        IntentFilter dialer = new IntentFilter("android.intent.action.DIAL");
        Host.installApp(app, "com.example.dialer", "com.example.dialer.DialActivity", "Phone", dialer);
        Host.installApp(app, "com.example.camera", "com.example.camera.CameraActivity", "Camera");
        Host.installApp(app, "com.example.notes", "com.example.notes.NotesActivity", "Notes");
        Host.installApp(app, "com.example.music", "com.example.music.PlayerActivity", "Music");

        Host.installCalendarProvider();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.ACCESS_FINE_LOCATION);
        WeatherServer weather = new WeatherServer();
        // Both services point at the same local server, so whichever one the preference selects
        // reads from it; commit stores the URLs before the activity starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("weather_url_openweathermap", weather.url())
                .putString("weather_url_yahoo", weather.url()).commit();
        Host.locate(app, 41.38, 2.17);
        PlaceGeocoder.answer("Barcelona");
        String calendar = Host.addCalendar(app, "Personal", true, true);
        long now = System.currentTimeMillis();
        // The events start 2 and 26 hours from now (3600_000 ms per hour), so both lie in the
        // future, a day apart.
        Host.addEvent(app, calendar, "Dentist", now + 2 * 3600_000L, now + 3 * 3600_000L, false, "Main Street 12");
        Host.addEvent(app, calendar, "Dinner with Sam", now + 26 * 3600_000L, now + 28 * 3600_000L, false, "Luigi's");

        Infinity infinity = Robolectric.buildActivity(Infinity.class).setup().get();
        // The order matters: settle so the info panel can start the address service, run that
        // service, advance the looper 4 s for delayed posts, and settle again; the server stops
        // only after that.
        Host.settle(1000);
        Host.runAddressService(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Host.settle(2000);
        weather.stop();

        View root = infinity.getWindow().getDecorView();
        // EXACTLY specs at the window's current size make the layout current before drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        // NATIVE graphics mode makes draw produce real pixels at the screen size set in @Config.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/home-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen saved to " + png.getAbsolutePath());
        print(root, infinity);
    }

    private static void print(View view, Infinity infinity) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // A view with no id (getId() returns View.NO_ID, which is -1) is printed under the
            // name "text".
            String id = view.getId() > 0 ? infinity.getResources().getResourceEntryName(view.getId()) : "text";
            System.out.println(id + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), infinity);
            }
        }
    }
}
