/*
 * Test helpers that prepare Robolectric's device before the launcher runs, then wait for the
 * launcher's work to finish. The install helpers register packages, activities, intent filters and
 * resources with the shadow PackageManager. The calendar, location and address helpers feed the
 * content provider, LocationManager and address service that the launcher reads. settle,
 * runTasksInline and runAddressService decide when background results reach the main looper.
 * Callers set things up first, build the activity, and then settle.
 */
package com.jalvelix.infinity;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.ContentValues;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.providers.calendar.CalendarProvider;
import com.jalvelix.infinity.free.R;
import com.jalvelix.infinity.lean.quicklaunch.QuickLauncher;
import com.jalvelix.infinity.lean.util.location.FetchAddressIntentService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

/** The host's part for the start and the tests: installed apps, and waiting for background work. */
public final class Host {

    /** Installs an app with a launcher activity, and any other intent filters that activity has. */
    public static void installApp(Context context, String pkg, String activity, String label, IntentFilter... filters) {
        try {
            // The empty temp file is made only for its path, which both source-dir fields point
            // at. createTempFile needs a prefix of at least three characters, so package names
            // shorter than that fail here.
            File apk = File.createTempFile(pkg, ".apk");
            ApplicationInfo app = new ApplicationInfo();
            app.packageName = pkg;
            app.sourceDir = apk.getPath();
            app.publicSourceDir = apk.getPath();
            app.nonLocalizedLabel = label;
            app.flags = ApplicationInfo.FLAG_INSTALLED;
            ActivityInfo info = new ActivityInfo();
            info.packageName = pkg;
            info.name = activity;
            info.nonLocalizedLabel = label;
            info.applicationInfo = app;
            // exported lets intents from outside the app, including the launcher's own, resolve to
            // this activity.
            info.exported = true;
            PackageInfo packageInfo = new PackageInfo();
            packageInfo.packageName = pkg;
            packageInfo.applicationInfo = app;
            shadowOf(context.getPackageManager()).installPackage(packageInfo);
            shadowOf(context.getPackageManager()).addOrUpdateActivity(info);
            // Every installed app gets the same dark grey icon, so icon lookups have a drawable to
            // return.
            shadowOf(context.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(Color.DKGRAY));
            ComponentName component = new ComponentName(pkg, activity);
            // Every app gets a MAIN/LAUNCHER filter, so it appears among launchable apps even when
            // no extra filters are given.
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(context.getPackageManager()).addIntentFilterForActivity(component, launcher);
            for (IntentFilter filter : filters) {
                // CATEGORY_DEFAULT is added because lookups that keep only default activities
                // match filters that list it; the caller's filter objects are changed in place.
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                shadowOf(context.getPackageManager()).addIntentFilterForActivity(component, filter);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Installs the tests' icon pack (target/test-classes/iconpack.apk, made by aapt from src/test/iconpack) as
     * an app that answers the theme action, and hands its resources to Robolectric's PackageManager.
     */
    public static void installIconPack(Context context) {
        installApp(context, "com.example.iconpack", "com.example.iconpack.Icons", "Icon pack",
                new IntentFilter("org.adw.launcher.THEMES"));
        try {
            // Reflection is used because AssetManager's no-argument constructor and addAssetPath
            // are hidden from the public SDK.
            AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
            AssetManager.class.getMethod("addAssetPath", String.class)
                    .invoke(assets, new File("target/test-classes/iconpack.apk").getAbsolutePath());
            Resources base = context.getResources();
            ShadowPackageManager.resources.put("com.example.iconpack",
                    new Resources(assets, base.getDisplayMetrics(), base.getConfiguration()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Registers the calendar provider stand-in, as a device's calendar storage would be there. */
    public static void installCalendarProvider() {
        // Registers under CalendarContract.AUTHORITY so that resolver calls for that authority
        // reach it; addCalendar and addEvent need this first.
        Robolectric.buildContentProvider(CalendarProvider.class).create(CalendarContract.AUTHORITY);
    }

    /** Adds a calendar to the provider and returns its id. */
    public static String addCalendar(Context context, String name, boolean visible, boolean primary) {
        ContentValues values = new ContentValues();
        values.put("calendar_displayName", name);
        values.put("visible", visible ? 1 : 0);
        values.put("isPrimary", primary ? 1 : 0);
        // insert returns the new row's URI, and its last segment is the id; for example, a URI
        // ending in /calendars/1 gives "1".
        return context.getContentResolver().insert(Uri.parse("content://com.android.calendar/calendars"), values).getLastPathSegment();
    }

    /** Adds an event to the provider and returns its id. */
    public static String addEvent(Context context, String calendarId, String title, long start, long end, boolean allDay, String location) {
        ContentValues values = new ContentValues();
        // calendarId is the string returned by addCalendar, which ties the event to that calendar.
        values.put("calendar_id", calendarId);
        values.put("title", title);
        // start and end are epoch milliseconds, as the callers compute them from
        // System.currentTimeMillis.
        values.put("dtstart", start);
        values.put("dtend", end);
        values.put("allDay", allDay ? 1 : 0);
        values.put("eventLocation", location);
        return context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values).getLastPathSegment();
    }

    /** Gives the device a fix at the coordinates, from an enabled GPS provider. */
    public static void locate(Context context, double latitude, double longitude) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled before the fix is simulated, and the fix is stamped with the
        // current time.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
    }

    /** Runs the address service that the info panel started, as Android would. */
    public static void runAddressService(Context context) {
        Intent started;
        // Drains every started service intent, runs only the FetchAddressIntentService ones
        // synchronously through handleIntent, and drops the rest; the loop ends when the queue is
        // empty.
        while ((started = shadowOf((android.app.Application) context.getApplicationContext()).getNextStartedService()) != null) {
            if (FetchAddressIntentService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildIntentService(FetchAddressIntentService.class, started).create().handleIntent();
            }
        }
        // Idling afterwards delivers whatever the service posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clears a static field of the program that would otherwise outlive one test's application. */
    public static void resetStatic(Class<?> type, String field) {
        try {
            java.lang.reflect.Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            // Only a static field of reference type can be cleared this way; a missing field
            // surfaces as IllegalStateException.
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs AsyncTasks' background work at once on the calling thread (their results still go through the
     * main looper), so no task of one test finishes inside the next.
     */
    public static void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The app drawer's row that shows the label, leaving out the quick-launch slots. */
    public static View drawerApp(Infinity infinity, String label) {
        return find(infinity.appsFragment.appsView, label);
    }

    private static View find(View view, String label) {
        // The label's TextView is what matches, but its parent is returned, so callers get the
        // whole row to click.
        if (view.getId() == R.id.applicationTextView && label.equals(((TextView) view).getText().toString())) {
            return (View) view.getParent();
        }
        // QuickLauncher subtrees are skipped, so a slot with the same label never matches. The
        // search is depth-first and returns the first row found, or null.
        if (view instanceof ViewGroup && !(view instanceof QuickLauncher)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper for a while, letting background threads (loaders, Glide, AsyncTasks) post back. */
    public static void settle(long millis) {
        // The bound is wall-clock time, and each round moves looper time ahead 50 ms and then
        // sleeps 20 ms so background threads can post. For example, settle(300) runs at most 15
        // rounds, which moves looper time at most 750 ms.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt simply ends the wait early.
                return;
            }
        }
    }
}
