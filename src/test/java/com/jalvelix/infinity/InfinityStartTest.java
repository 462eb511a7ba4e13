package com.jalvelix.infinity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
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
    public void firstStartWritesDefaultsAndOpensTheWelcomeScreen() {
        Infinity infinity = Robolectric.buildActivity(Infinity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(infinity);
        assertEquals("openweathermap", prefs.getString("weather_service", null));
        assertEquals(1, prefs.getInt("headrows", 0));
        Intent started = shadowOf(infinity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(FirstTimeRunActivity.class.getName(), started.getComponent().getClassName());
    }
}
