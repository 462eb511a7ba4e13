/*
 * Builds the LeanSettings screen, the layout chooser and the Infinity home screen under
 * Robolectric. The tests check what the settings offer, which entries stay disabled, and how a
 * saved preference or a returned choice reaches the home screen. Every test works on the default
 * SharedPreferences read in setUp. Some write preferences while Infinity is open and expect the
 * change to take effect at once. Others deliver results by request code straight to a fragment or
 * activity.
 */
package com.jalvelix.infinity.lean.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.design.widget.CoordinatorLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.jalvelix.infinity.Host;
import com.jalvelix.infinity.Infinity;
import com.jalvelix.infinity.free.R;
import com.jalvelix.infinity.lean.icon.IconPackListActivity;
import com.jalvelix.infinity.lean.icon.IconPackManager;
import com.jalvelix.infinity.lean.personalise.LayoutOption;
import com.jalvelix.infinity.lean.personalise.LayoutOptionsListActivity;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Host.runTasksInline();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    private PreferenceFragment settings(LeanSettings activity) {
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void settingsListCalendarsShowSamplesAndKeepPaidEntriesOff() {
        // The calendar provider, the READ_CALENDAR grant and the calendar all exist before the
        // screen is built, so the list shows that calendar.
        Host.installCalendarProvider();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        String work = Host.addCalendar(app, "Work", true, false);
        LeanSettings activity = Robolectric.buildActivity(LeanSettings.class).setup().get();
        PreferenceFragment fragment = settings(activity);

        MultiSelectListPreference calendars = (MultiSelectListPreference) fragment.findPreference("calendar_select");
        assertTrue(calendars.isEnabled());
        // Entries show calendar names, and values hold the ids returned by addCalendar, one per
        // calendar.
        assertArrayEquals(new CharSequence[] {"Work"}, calendars.getEntries());
        assertArrayEquals(new CharSequence[] {work}, calendars.getEntryValues());
        assertEquals(app.getString(R.string.temperature_unit_celsius), ((SwitchPreference) fragment.findPreference("celsius_fahrenheit")).getSwitchTextOn());
        // Time-format entries are samples rendered with each pattern, not the patterns themselves.
        assertEquals("7:34 and 16:23", ((ListPreference) fragment.findPreference("time_format")).getEntries()[0]);
        // Date-format entries are built from today with month and day replaced, so the expected
        // sample follows the current year.
        assertEquals(DateTime.now().withMonthOfYear(2).withDayOfMonth(8).toString("dd/MM/yyyy"),
                ((ListPreference) fragment.findPreference("calendar_date_format")).getEntries()[3]);
        // Every one of these entries must be disabled, and the key names the entry in the failure
        // message.
        for (String paid : new String[] {"theme", "pick_icon", "change_layout", "unhide_hidden", "system_bars", "playstore_button"}) {
            assertFalse(paid, fragment.findPreference(paid).isEnabled());
        }

        // Clicking item 0 of the screen starts a view intent for the app's store page, here on the
        // web.
        fragment.getPreferenceScreen().onItemClick(null, null, 0, 0);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.infinity",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aChoiceReturnedAfterTheScreenIsRecreatedIsSaved() {
        ActivityController<LeanSettings> controller = Robolectric.buildActivity(LeanSettings.class).setup();
        Intent packs = new Intent(app, IconPackListActivity.class);
        // Starting for result from the fragment and then recreating checks that a result arriving
        // at the new activity still reaches the settings and gets saved.
        settings(controller.get()).startActivityForResult(packs, 1);
        controller.recreate();
        shadowOf(controller.get()).receiveResult(packs, Activity.RESULT_OK,
                new Intent().putExtra(IconPackListActivity.EXTRA_ICON_PACK, "com.example.iconpack"));
        assertEquals("com.example.iconpack", IconPackManager.getSelectedIconPack(app));
    }

    @Test
    public void withoutCalendarPermissionTheCalendarChoiceIsOffAndAStoreAppIsUsed() {
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addDataScheme("market");
        // Once an app handles market: views, getMarketIntent returns the market scheme instead of
        // the web page.
        Host.installApp(app, "com.example.store", "com.example.store.Store", "Store", market);
        LeanSettings activity = Robolectric.buildActivity(LeanSettings.class).setup().get();
        // Without READ_CALENDAR, the calendar selection is disabled.
        assertFalse(settings(activity).findPreference("calendar_select").isEnabled());
        assertEquals("market://details?id=com.example.infinity", LeanSettings.getMarketIntent(activity).getDataString());
    }

    @Test
    public void changedSettingsReachTheOpenHomeScreen() {
        Infinity infinity = Robolectric.buildActivity(Infinity.class).setup().get();
        // Each commit must reach the open home screen without a restart, so the assertions follow
        // the commit directly.
        prefs.edit().putString("system_bars", "immersive").commit();
        // immersive sets IMMERSIVE_STICKY on the decor view, and opaque clears it.
        assertTrue((infinity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
        prefs.edit().putString("system_bars", "opaque").commit();
        assertEquals(0, infinity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        prefs.edit().putBoolean("app_button", true).putBoolean("left_handed", true).commit();
        assertNotNull(infinity.appButton.getParent());
        // With app_button on, the button has a parent, and left_handed anchors it at START |
        // BOTTOM.
        assertEquals(Gravity.START | Gravity.BOTTOM, ((CoordinatorLayout.LayoutParams) infinity.appButton.getLayoutParams()).anchorGravity);

        prefs.edit().putString("theme", "dark").commit();
        assertEquals(app.getResources().getColor(R.color.darktheme_textcolor), ((TextView) infinity.findViewById(R.id.name)).getCurrentTextColor());

        prefs.edit().putBoolean("hide_profile", true).commit();
        assertEquals(View.INVISIBLE, infinity.findViewById(R.id.profileImage).getVisibility());

        prefs.edit().putString("theme", "transparent_white_letters").putBoolean("show_cover", false).commit();
        // On a transparent theme, show_cover hides or shows the whole header.
        assertEquals(View.INVISIBLE, infinity.findViewById(R.id.header).getVisibility());
        prefs.edit().putBoolean("show_cover", true).commit();
        assertEquals(View.VISIBLE, infinity.findViewById(R.id.header).getVisibility());
        prefs.edit().putString("theme", "dark").putBoolean("show_cover", false).commit();
        // For the dark theme, the test calls a new InfinityPreferenceListener with show_cover
        // itself and expects the header hidden.
        new InfinityPreferenceListener(infinity).onSharedPreferenceChanged(prefs, "show_cover");
        assertEquals(View.INVISIBLE, infinity.findViewById(R.id.header).getVisibility());

        // The literal 'h' makes the clock text end in " h" whatever the time.
        prefs.edit().putBoolean("showclock", true).putString("time_format", "HH:mm 'h'").commit();
        Host.settle(100);
        assertTrue(((TextView) infinity.findViewById(R.id.name)).getText().toString().endsWith(" h"));
    }

    @Test
    public void rowCountsRecreateTheHomeScreen() {
        ActivityController<Infinity> controller = Robolectric.buildActivity(Infinity.class).setup();
        Infinity first = controller.get();
        prefs.edit().putInt("calrows", 0).commit();
        Host.settle(100);
        // A row-count change is expected to recreate the home screen: the first instance is
        // finishing or destroyed, or the controller already holds a new one.
        assertTrue(first.isFinishing() || first.isDestroyed() || controller.get() != first);
    }

    @Test
    public void layoutChooserOffersEverySplitAndReturnsTheChosenOne() {
        prefs.edit().putInt("headrows", 1).putInt("calrows", 1).putInt("qlrows", 9).commit();
        LayoutOptionsListActivity chooser = Robolectric.buildActivity(LayoutOptionsListActivity.class).setup().get();
        GridView grid = chooser.findViewById(R.id.gridview);
        int total = com.jalvelix.infinity.lean.util.LeanLayoutHelper.getNrOfRowsOnScreen(chooser);
        // With T rows on screen, the grid holds three groups of T-1, T-2 and T-3 options, for
        // example 7+6+5=18 when T is 8.
        assertEquals((total - 1) + (total - 2) + (total - 3), grid.getCount());
        shadowOf(grid).populateItems();
        shadowOf(grid).performItemClick(1);
        String chosen = shadowOf(chooser).getResultIntent().getStringExtra(LayoutOptionsListActivity.EXTRA_LAYOUT_OPTION);
        // Item 1 is one header row, one calendar row and the remaining T-2 rows for quick launch.
        assertEquals("1,1," + (total - 2), chosen);

        LeanSettings settings = Robolectric.buildActivity(LeanSettings.class).setup().get();
        // Request code 22 passes the chosen string to the settings fragment, which stores its
        // counts, so qlrows becomes T-2.
        settings(settings).onActivityResult(22, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        assertEquals(total - 2, prefs.getInt("qlrows", 0));

        Infinity infinity = Robolectric.buildActivity(Infinity.class).setup().get();
        // The home screen accepts the same code 22 result and stores the parsed header count.
        infinity.onActivityResult(22, Activity.RESULT_OK, new Intent().putExtra(LayoutOptionsListActivity.EXTRA_LAYOUT_OPTION, "2,1,1"));
        assertEquals(2, prefs.getInt("headrows", 0));

        // With prefs already holding 1,0,T-1, choosing item 0 ends with RESULT_CANCELED and no
        // option extra.
        prefs.edit().putInt("headrows", 1).putInt("calrows", 0).putInt("qlrows", total - 1).commit();
        LayoutOptionsListActivity again = Robolectric.buildActivity(LayoutOptionsListActivity.class).setup().get();
        GridView options = again.findViewById(R.id.gridview);
        shadowOf(options).populateItems();
        shadowOf(options).performItemClick(0);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        assertNull(shadowOf(again).getResultIntent().getStringExtra(LayoutOptionsListActivity.EXTRA_LAYOUT_OPTION));
    }
}
