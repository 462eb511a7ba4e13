/*
 * Checks what the launcher's first start writes to the default preferences and which screen it
 * opens, with apps installed through Host before the activity is built. The first test then builds
 * a second activity to show that defaults are not rewritten and the welcome screen is not shown
 * again. The second test checks that a slot already stored is kept, and that an app with no
 * launcher filter is not placed.
 */
package com.jalvelix.infinity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalvelix.infinity.lean.once.FirstTimeRunActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InfinityStartTest {

    @Test
    public void firstStartWritesDefaultsOnceAndOpensTheWelcomeScreen() {
        Host.runTasksInline();
        IntentFilter maps = new IntentFilter(Intent.ACTION_VIEW);
        maps.addDataScheme("geo");
        // The maps app answers VIEW on geo: and the dialer answers DIAL, which are the roles the
        // slot assertions below expect.
        Host.installApp(RuntimeEnvironment.getApplication(), "com.example.maps", "com.example.maps.Maps", "Maps", maps);
        Host.installApp(RuntimeEnvironment.getApplication(), "com.example.dialer", "com.example.dialer.Dial", "Phone",
                new IntentFilter(Intent.ACTION_DIAL));

        Infinity infinity = Robolectric.buildActivity(Infinity.class).setup().get();
        assertTrue(infinity.getApplication() instanceof InfinityApplication);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(infinity);
        assertEquals("openweathermap", prefs.getString("weather_service", null));
        assertEquals(1, prefs.getInt("headrows", 0));
        // Slots are stored as package!activity!label; maps must land in slot 0 and the dialer in
        // slot 8, while slot 1 stays empty.
        assertEquals("com.example.maps!com.example.maps.Maps!Maps", prefs.getString("position_0", null));
        assertEquals("com.example.dialer!com.example.dialer.Dial!Phone", prefs.getString("position_8", null));
        assertNull(prefs.getString("position_1", null));
        Intent started = shadowOf(infinity).getNextStartedActivity();
        assertEquals(FirstTimeRunActivity.class.getName(), started.getComponent().getClassName());

        // apply updates the in-memory preferences at once, so the second start sees the changed
        // value and must leave it as it is.
        prefs.edit().putString("weather_service", "yahoo").apply();
        Infinity second = Robolectric.buildActivity(Infinity.class).setup().get();
        assertEquals("yahoo", prefs.getString("weather_service", null));
        // Nothing is started on the second start, so the welcome screen shows only the first time.
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void firstStartKeepsAStoredSlotAndLeavesOutAnSmsAppWithoutLauncher() {
        Host.runTasksInline();
        IntentFilter sms = new IntentFilter(Intent.ACTION_VIEW);
        sms.addDataScheme("sms");
        sms.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName compose = new ComponentName("com.example.sms", "com.example.sms.Compose");
        // Installed without extra filters, then its filters are replaced by a single VIEW sms:
        // filter, so the activity no longer has a MAIN/LAUNCHER entry.
        Host.installApp(RuntimeEnvironment.getApplication(), compose.getPackageName(), compose.getClassName(), "Messages");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).clearIntentFilterForActivity(compose);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(compose, sms);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Slot 7 is filled before the start; it must be kept unchanged, and the sms app must not
        // be placed in slot 9.
        prefs.edit().putString("position_7", "com.example.sms!com.example.sms.Compose!Messages").commit();

        Robolectric.buildActivity(Infinity.class).setup();
        assertNull(prefs.getString("position_9", null));
        assertEquals("com.example.sms!com.example.sms.Compose!Messages", prefs.getString("position_7", null));
    }
}
