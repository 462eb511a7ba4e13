/*
 * Drives the home screen activity in Robolectric and checks which activity each user action
 * starts. setUp makes AsyncTasks run inline and keeps the default preferences, which tests write
 * mid-test to switch features on. start builds the activity, waits for background work and empties
 * the started-activity queue, so started() then sees only the launches a test's own action caused.
 * started() consumes the intent it reads, so a following assertNull proves that the action
 * launched exactly once.
 */
package com.jalvelix.infinity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalvelix.infinity.free.R;
import com.jalvelix.infinity.lean.AboutActivity;
import com.jalvelix.infinity.lean.help.HelpActivity;
import com.jalvelix.infinity.lean.settings.LeanSettings;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Runs before each test builds its activity, so the tasks that the activity starts during
        // setup already run inline.
        Host.runTasksInline();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private Infinity start() {
        Infinity infinity = Robolectric.buildActivity(Infinity.class).setup().get();
        Host.settle(300);
        ShadowActivity shadow = shadowOf(infinity);
        // Empties the queue of started intents, leaving the next started() call to see only the
        // test's own launches.
        while (shadow.getNextStartedActivity() != null) {
            // the first run's welcome screen
        }
        return infinity;
    }

    private static String started(Infinity infinity) {
        Intent intent = shadowOf(infinity).getNextStartedActivity();
        // An explicit intent is described by its class name and an implicit one as action, space,
        // data. For example, a SET_ALARM intent with no data reads as its action followed by "
        // null".
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getData();
    }

    @Test
    public void menuItemsOpenTheirScreensThroughTheToolbarAndTheOptionsMenu() {
        Infinity infinity = start();
        // items and screens are parallel arrays: screens[i] is what started() must report after
        // items[i] is invoked.
        int[] items = {R.id.action_settings, R.id.action_about, R.id.action_help, R.id.action_market, R.id.action_main_settings};
        String[] screens = {LeanSettings.class.getName(), AboutActivity.class.getName(), HelpActivity.class.getName(),
                Intent.ACTION_VIEW + " http://play.google.com/", Settings.ACTION_SETTINGS + " null"};
        for (int i = 0; i < items.length; i++) {
            // Each item is fired twice, first through the toolbar's menu and then through the
            // activity's options menu, and both paths must start the same screen.
            assertTrue(infinity.toolbar.getMenu().performIdentifierAction(items[i], 0));
            assertEquals(screens[i], started(infinity));
            assertTrue(shadowOf(infinity).clickMenuItem(items[i]));
            assertEquals(screens[i], started(infinity));
        }
        // The market item stays among the five menu items but is hidden, although invoking it
        // directly above still starts the store.
        assertEquals(5, infinity.toolbar.getMenu().size());
        assertFalse(infinity.toolbar.getMenu().findItem(R.id.action_market).isVisible());
    }

    @Test
    public void marketIntentLaunchesTheStoreAppThatResolves() {
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addDataScheme("market");
        Host.installApp(RuntimeEnvironment.getApplication(), "com.example.store", "com.example.store.Store", "Store", market);
        Intent intent = start().getMarketIntent();
        // The result is a MAIN launch of the resolved store activity, not a VIEW intent.
        assertEquals(Intent.ACTION_MAIN, intent.getAction());
        assertEquals("com.example.store.Store", intent.getComponent().getClassName());
    }

    @Test
    public void clockShowsTheTimeOnEachTickOnlyWhileShowclockIsOn() {
        Infinity infinity = start();
        TextView name = infinity.findViewById(R.id.name);
        // Marker text shows whether a tick overwrote the name view; while showclock is off it must
        // survive.
        name.setText("Ada");
        infinity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        Host.settle(300);
        assertEquals("Ada", name.getText().toString());

        // commit writes synchronously, so the very next tick already reads showclock as true.
        prefs.edit().putBoolean("showclock", true).commit();
        // The time is read before and after the tick and either is accepted, because the minute
        // can roll over in between; for example, before 9:59 and shown 10:00 still passes.
        String before = new DateTime().toString("H:mm");
        infinity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        Host.settle(300);
        String shown = name.getText().toString();
        assertTrue(shown, shown.equals(before) || shown.equals(new DateTime().toString("H:mm")));
        // With the clock on, the text size becomes the clockTextSize dimension, compared within
        // half a pixel because getTextSize returns a float.
        assertEquals(infinity.getResources().getDimensionPixelSize(R.dimen.clockTextSize), name.getTextSize(), 0.5f);
    }

    @Test
    public void tappingTheNameOpensTheAlarmOnceAndTappingTheClockShowsAlarmsOnce() {
        Infinity infinity = start();
        View name = infinity.findViewById(R.id.name);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same instant form a tap on the name view itself, at local point
        // (1,1).
        name.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        name.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        Host.settle(50);
        assertEquals(AlarmClock.ACTION_SET_ALARM + " null", started(infinity));
        assertNull(shadowOf(infinity).getNextStartedActivity());

        prefs.edit().putBoolean("showclock", true).commit();
        // With showclock on, a tap at the name's centre, delivered to the toolbar, must show the
        // alarm list instead of setting an alarm, and again launch only once.
        float x = (name.getLeft() + name.getRight()) / 2f;
        float y = (name.getTop() + name.getBottom()) / 2f;
        infinity.toolbar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        infinity.toolbar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS + " null", started(infinity));
        assertNull(shadowOf(infinity).getNextStartedActivity());
    }

    @Test
    public void closingTheHomeScreenReleasesItsReceivers() {
        ActivityController<Infinity> controller = Robolectric.buildActivity(Infinity.class).setup();
        Host.settle(300);
        // Full teardown through destroy; afterwards neither the time-tick receiver nor the
        // calendar-change receiver may remain registered.
        controller.pause().stop().destroy();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        assertTrue(app.getReceiversForIntent(new Intent(Intent.ACTION_TIME_TICK)).isEmpty());
        assertTrue(app.getReceiversForIntent(new Intent(Intent.ACTION_PROVIDER_CHANGED,
                Uri.parse("content://com.android.calendar/events"))).isEmpty());
    }

    @Test
    public void appButtonIsPlacedPerSettingsAndStartsTheAssistantWithSearchOn() {
        // left_handed places the app button at the bottom start of its anchor, which anchorGravity
        // confirms below.
        prefs.edit().putBoolean("app_button", true).putBoolean("left_handed", true).commit();
        Infinity infinity = start();
        assertNotNull(infinity.appButton.getParent());
        assertEquals(Gravity.START | Gravity.BOTTOM,
                ((CoordinatorLayout.LayoutParams) infinity.appButton.getLayoutParams()).anchorGravity);

        // With search_button off, a click starts nothing.
        infinity.appButton.performClick();
        assertNull(shadowOf(infinity).getNextStartedActivity());

        // The assistant app is installed only now, so the next click has an ACTION_ASSIST activity
        // to resolve.
        Host.installApp(RuntimeEnvironment.getApplication(), "com.example.assistant", "com.example.assistant.Assist",
                "Assistant", new IntentFilter(Intent.ACTION_ASSIST));
        prefs.edit().putBoolean("search_button", true).commit();
        // The tag changes without a restart, so the running activity reacts to the preference
        // change itself.
        assertEquals("no_search_icon", infinity.appButton.getTag());
        infinity.appButton.performClick();
        assertEquals(Intent.ACTION_ASSIST + " null", started(infinity));

        prefs.edit().putBoolean("app_button", false).commit();
        assertNull(infinity.appButton.getParent());
    }

    @Test
    public void resumeAndBackEndQuickLaunchAddModeAndSwallowTheKey() {
        ActivityController<Infinity> controller = Robolectric.buildActivity(Infinity.class).setup();
        Infinity infinity = controller.get();
        Host.settle(300);
        // Add mode shows the position overlay; overlayShown waits 300 ms before it reads
        // visibility.
        infinity.appsFragment.quickLauncher.setAddMode(true);
        assertTrue(overlayShown(infinity));
        // In add mode BACK leaves add mode without finishing the activity, and onKeyDown reports
        // false.
        assertFalse(infinity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(infinity.isFinishing());
        assertFalse(overlayShown(infinity));

        infinity.appsFragment.quickLauncher.setAddMode(true);
        assertTrue(overlayShown(infinity));
        // A pause followed by a resume also ends add mode.
        controller.pause().resume();
        assertFalse(overlayShown(infinity));
    }

    private static boolean overlayShown(Infinity infinity) {
        Host.settle(300);
        // The overlay's visibility is how these tests observe add mode.
        return infinity.appsFragment.quickLauncher.findViewById(R.id.quicklaunchPositionOverlay).getVisibility() == View.VISIBLE;
    }
}
