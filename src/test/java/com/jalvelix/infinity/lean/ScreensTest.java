/*
 * Robolectric tests of the first-run, about and help screens. The first-run tests step through the
 * welcome pages with the next button and call onRequestPermissionsResult by hand with request code
 * 123. They check that a calendar grant makes the screen store calendar_select and that the screen
 * then finishes. The about and help tests close their activity through the toolbar's navigation
 * button, which clickNavigation finds.
 */
package com.jalvelix.infinity.lean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jalvelix.infinity.free.R;
import com.jalvelix.infinity.lean.help.HelpActivity;
import com.jalvelix.infinity.lean.once.FirstTimeRunActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * ALL is also the order in which the screen must request the permissions, and
     * assertArrayEquals checks that order.
     */
    private static final String[] ALL = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_CALENDAR, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Test
    public void firstRunWelcomesThenRequestsTheMissingPermissionsAndReadsTheCalendarGrant() {
        FirstTimeRunActivity activity = Robolectric.buildActivity(FirstTimeRunActivity.class).setup().get();
        ViewFlipper flipper = activity.findViewById(R.id.viewFlipper);
        assertEquals(0, flipper.getDisplayedChild());
        // The first next moves from page 0 to page 1; the second, on the last page, requests
        // permissions instead of flipping.
        activity.findViewById(R.id.next).performClick();
        assertEquals(1, flipper.getDisplayedChild());
        activity.findViewById(R.id.next).performClick();
        assertArrayEquals(ALL, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);

        int denied = PackageManager.PERMISSION_DENIED;
        // Results line up with ALL by index, so only the middle entry, the calendar, is granted
        // here.
        activity.onRequestPermissionsResult(123, ALL, new int[] {denied, PackageManager.PERMISSION_GRANTED, denied});
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertTrue(prefs.contains("calendar_select"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstRunSkipsTheCalendarWhenOnlyLocationIsGranted() {
        // Storage is granted up front, so only location and calendar are asked for; with the
        // calendar denied, calendar_select must not be written.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        FirstTimeRunActivity activity = Robolectric.buildActivity(FirstTimeRunActivity.class).setup().get();
        String[] asked = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_CALENDAR};
        activity.onRequestPermissionsResult(123, asked, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("calendar_select"));
    }

    @Test
    public void firstRunWithEverythingGrantedClosesOnNext() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ALL);
        FirstTimeRunActivity activity = Robolectric.buildActivity(FirstTimeRunActivity.class).setup().get();
        // With everything already granted, a single next on the first page finishes the screen.
        activity.findViewById(R.id.next).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionAndItsNavigationButtonCloses() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version : 2018 - 2.0.2246", ((TextView) about.findViewById(R.id.version)).getText().toString());
        // getUrls reports URL spans, so the link text must have been made clickable.
        assertTrue(((TextView) about.findViewById(R.id.weather_icons_link)).getUrls().length > 0);
        clickNavigation(about.findViewById(R.id.toolbar));
        assertTrue(about.isFinishing());
    }

    @Test
    public void helpHasThreeTitledPagesAndItsNavigationButtonCloses() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        TabLayout tabs = help.findViewById(R.id.helpViewTabs);
        assertEquals(3, tabs.getTabCount());
        // Tabs 0 and 2 are checked by their titles, and tab 1 only through the count of 3.
        assertEquals(help.getString(R.string.tab_title_personalise), tabs.getTabAt(0).getText().toString());
        assertEquals(help.getString(R.string.tab_title_apps), tabs.getTabAt(2).getText().toString());
        clickNavigation(help.findViewById(R.id.toolbar));
        assertTrue(help.isFinishing());
    }

    private static void clickNavigation(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Clicks the first child that has a content description or is an ImageButton; if there
            // is none, nothing is clicked and the finishing assertion fails.
            if (toolbar.getChildAt(i).getContentDescription() != null || toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
                return;
            }
        }
    }
}
