/*
 * Robolectric tests of what the app puts on the Wearable data layer, read back from
 * Wearable.DataApi.items, where the newest DataMap is kept under each path. setUp clears static
 * state and the items map before every test, so each test sees only what its own code posted. The
 * first test drives the Infinity activity against a local WeatherServer, a calendar and a location
 * fix; the second saves a profile image through PersonaliseActivity; the third hands request
 * events to WearListenerService.onDataChanged and reads the replies. Replies made in the
 * background are polled for with await.
 */
package com.jalvelix.infinity.lean.util.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.jalvelix.infinity.Host;
import com.jalvelix.infinity.Infinity;
import com.jalvelix.infinity.PlaceGeocoder;
import com.jalvelix.infinity.lean.calendar.EventQuery;
import com.jalvelix.infinity.lean.info.InfoFragment;
import com.jalvelix.infinity.lean.personalise.PersonaliseActivity;

import org.junit.After;
import org.junit.Before;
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
import java.util.Set;

import weatherservice.WeatherServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WearTest {

    private Application app;

    @Before
    public void setUp() {
        // Static fields outlive a test in the same JVM, so the cached flag, the listener's
        // calendar event and the fragment's last location are reset by name here.
        Host.resetStatic(WearDataSender.class, "wearAppInstalled");
        Host.resetStatic(WearListenerService.class, "calendarEvent");
        Host.resetStatic(InfoFragment.class, "lastLocation");
        Host.resetStatic(InfoFragment.class, "lastLocationText");
        // The listener test expects an image request to change imageWidth to 80, so each test
        // starts from 320 by 200 rather than from a value left by an earlier test.
        WearImageSender.imageWidth = 320;
        WearImageSender.imageHeight = 200;
        // Emptied so that item() gives null until this test's own code posts on a path.
        Wearable.DataApi.items.clear();
        app = RuntimeEnvironment.getApplication();
        Host.installApp(app, "com.google.android.wearable.app", "com.google.android.wearable.app.Companion", "Wear OS");
    }

    @After
    public void tearDown() {
        // Reset again afterwards so later test classes don't inherit these values.
        Host.resetStatic(WearDataSender.class, "wearAppInstalled");
        Host.resetStatic(InfoFragment.class, "lastLocation");
    }

    /**
     * Gives null when nothing was posted on the path, so an assertion on a missing reply fails
     * with a NullPointerException, not an assertion message.
     */
    private DataMap item(String path) {
        DataItem item = Wearable.DataApi.items.get(path);
        return item == null ? null : item.getDataMap();
    }

    /** Waits for background work (AsyncTasks, Glide) to put an item on the data layer. */
    private DataMap await(String path, java.util.function.Predicate<DataMap> arrived) {
        // Polls at most 100 rounds of Host.settle(50); if nothing matching arrives it returns what
        // is there, possibly null, and leaves the failure to the caller's assertion.
        for (int i = 0; i < 100 && (item(path) == null || !arrived.test(item(path))); i++) {
            Host.settle(50);
        }
        return item(path);
    }

    private static void image(File file, int color) throws IOException {
        // A solid 40 by 40 bitmap, so every pixel of the decoded image, after any scaling, should
        // be the given colour; PNG is lossless, so the quality of 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    @Config(shadows = PlaceGeocoder.class)
    public void theHomeScreenSendsWeatherPlaceAndNextEventToTheWatch() throws IOException {
        // The geocoder shadow named in @Config answers with this place, which the last assertion
        // expects on /infinity/locationrequest.
        PlaceGeocoder.answer("Amsterdam");
        Host.runTasksInline();
        WeatherServer server = new WeatherServer();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("weather_url_openweathermap", server.url())
                .putString("weather_service", "openweathermap").putBoolean("celsius_fahrenheit", true).commit();
        Host.installCalendarProvider();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.ACCESS_FINE_LOCATION);
        String calendar = Host.addCalendar(app, "Work", true, true);
        // The event starts an hour (3,600,000 ms) from now and ends an hour later, so it is still
        // upcoming when the home screen looks for the next event.
        Host.addEvent(app, calendar, "Review", System.currentTimeMillis() + 3600_000L, System.currentTimeMillis() + 7200_000L, false, null);
        Host.locate(app, 52.37, 4.89);

        Robolectric.buildActivity(Infinity.class).setup();
        Host.runAddressService(app);
        // The server must still be running while the activity, the address service and the main
        // looper do their work; it is stopped only after the idle and the settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Host.settle(200);
        server.stop();

        assertEquals("10°C", item("/infinity/weatherupdate").getString("temperature"));
        assertEquals("Light Rain", item("/infinity/weatherupdate").getString("weather"));
        assertEquals("Review", item("/infinity/calendarupdate").getString("title"));
        assertEquals("Work", item("/infinity/calendarupdate").getString("account"));
        assertEquals("Amsterdam", item("/infinity/locationrequest").getString("location"));
    }

    @Test
    public void personaliseSendsTheSavedImagesAsPngAssets() throws IOException {
        File crop = new File(app.getCacheDir(), "profile_cropped");
        image(crop, Color.RED);
        PersonaliseActivity activity = Robolectric.buildActivity(PersonaliseActivity.class).setup().get();
        // A successful result whose output Uri is the red file; after onOkClick the profileImage
        // asset is posted in the background, hence await rather than item.
        activity.onActivityResult(36, android.app.Activity.RESULT_OK, new android.content.Intent().putExtra("output", Uri.fromFile(crop)));
        activity.onOkClick(null);
        Asset profile = await("/infinity/image", map -> map.getAsset("profileImage") != null).getAsset("profileImage");
        Bitmap sent = BitmapFactory.decodeByteArray(profile.getData(), 0, profile.getData().length);
        // Only the centre pixel is compared, because the sent image may be scaled but stays solid
        // red.
        assertEquals(Color.RED, sent.getPixel(sent.getWidth() / 2, sent.getHeight() / 2));
    }

    @Test
    public void theListenerAnswersTheWatchsRequests() throws IOException {
        // No weather_service is set in this test, and the reply is expected to name yahoo.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("temperature", "21°C")
                .putString("weather", "Clear Sky").putInt("icon", 7).commit();
        InfoFragment.lastLocationText = "Barcelona";
        WearListenerService service = Robolectric.buildService(WearListenerService.class).create().get();

        // Weather and location replies are read straight after onDataChanged, so they must be
        // posted synchronously; the calendar and image replies are awaited.
        service.onDataChanged(request("/infinity/weatherrequest", null));
        assertEquals("21°C", item("/infinity/weatherupdate").getString("temperature"));
        assertEquals(7, item("/infinity/weatherupdate").getInt("icon"));
        assertEquals("yahoo", item("/infinity/weatherupdate").getString("service"));

        service.onDataChanged(request("/infinity/locationrequest", null));
        assertEquals("Barcelona", item("/infinity/locationrequest").getString("location"));

        Host.installCalendarProvider();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putStringSet("calendar_select",
                Set.of(Host.addCalendar(app, "Home", true, true))).commit();
        // The event goes into calendar "1": in a fresh provider the first calendar row gets id 1,
        // which is the calendar selected above.
        Host.addEvent(app, "1", "Dentist", System.currentTimeMillis() + 3600_000L, System.currentTimeMillis() + 7200_000L, false, null);
        // The listener replies with this static event, here the first event that loadEvents
        // returns.
        WearListenerService.calendarEvent = new EventQuery(app).loadEvents(false).get(0);
        service.onDataChanged(request("/infinity/calendarrequest", null));
        assertEquals("Dentist", await("/infinity/calendarrequest", map -> map.getString("title") != null).getString("title"));

        image(app.getFileStreamPath("InfinityProfileImage.png"), Color.BLUE);
        image(app.getFileStreamPath("InfinityCoverImage.png"), Color.GREEN);
        PutDataMapRequest sizes = PutDataMapRequest.create("/infinity/imagerequest");
        sizes.getDataMap().putInt("coverWidth", 80);
        sizes.getDataMap().putInt("coverHeight", 40);
        // Width and height in the request are 80 by 40; (40, 20) below is the centre of such an
        // image.
        service.onDataChanged(request("/infinity/imagerequest", sizes));
        assertEquals(80, WearImageSender.imageWidth);
        Asset cover = await("/infinity/image", map -> map.getAsset("coverImage") != null).getAsset("coverImage");
        Bitmap sent = BitmapFactory.decodeByteArray(cover.getData(), 0, cover.getData().length);
        assertEquals(80, sent.getWidth());
        assertEquals(Color.GREEN, sent.getPixel(40, 20));
    }

    /**
     * Wraps one put request in a one-event buffer; a given request is used as is, with its data,
     * otherwise an empty item on the path.
     */
    private static DataEventBuffer request(String path, PutDataMapRequest request) {
        PutDataMapRequest item = request != null ? request : PutDataMapRequest.create(path);
        return new DataEventBuffer(new DataEvent(item.asPutDataRequest()));
    }
}
