/*
 * Drives the home screen's calendar panel, its event loading, the calendar selection helper and
 * the hidden-events screen under Robolectric. setUp commits panel preferences and seeds a calendar
 * provider with two calendars and four events, all timed from one clock reading. Each test then
 * builds the Infinity activity through start, which commits the calendar selection first.
 * Assertions read the panel through calendarFragment and its numbered event slots, and every
 * change that reloads the panel is followed by Host.settle before anything is checked.
 */
package com.jalvelix.infinity.lean.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvelix.infinity.Host;
import com.jalvelix.infinity.Infinity;
import com.jalvelix.infinity.free.R;
import com.jalvelix.infinity.lean.calendar.hide.ManageHiddenCalendarListActivity;
import com.jalvelix.infinity.lean.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class CalendarTest {

    /**
     * One hour in milliseconds, 3,600,000, so event times read as offsets such as now + 5 * HOUR.
     */
    private static final long HOUR = 3600_000L;
    private Application app;
    private SharedPreferences prefs;
    /**
     * Ids returned by Host.addCalendar; these are the values stored in the calendar_select
     * preference set.
     */
    private String work;
    private String home;
    /**
     * Read once in setUp; the expected times, dates and begin-time extra below are derived from
     * it, so they match the seeded events exactly.
     */
    private long now;

    @Before
    public void setUp() {
        Host.runTasksInline();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Committed before any activity is built; with calrows at 2 the first test expects slot 2
        // visible and slot 3 gone.
        prefs.edit().putBoolean("chosenConfig", true).putInt("headrows", 1).putInt("calrows", 2).putInt("qlrows", 1).commit();
        Host.installCalendarProvider();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        // The two flags differ: Work has only the first, Home only the second, which is what the
        // selection test tells apart.
        work = Host.addCalendar(app, "Work", true, false);
        home = Host.addCalendar(app, "Home", false, true);
        now = System.currentTimeMillis();
        // Added out of start order. By start time the coming events are Standup at +1 h, Holiday
        // at +2 h and Review at +5 h, and Last week ended 199 hours ago and never appears. Holiday
        // alone passes true as the sixth argument, and it is the event that drops out when all-day
        // events are turned off.
        Host.addEvent(app, work, "Review", now + 5 * HOUR, now + 6 * HOUR, false, "Room 4");
        Host.addEvent(app, home, "Holiday", now + 2 * HOUR, now + 26 * HOUR, true, null);
        Host.addEvent(app, work, "Standup", now + 1 * HOUR, now + 2 * HOUR, false, "Hall");
        Host.addEvent(app, work, "Last week", now - 200 * HOUR, now - 199 * HOUR, false, null);
    }

    private Infinity start(String... calendars) {
        // Set.of throws IllegalArgumentException on a duplicate id, so each calendar may be passed
        // once; with no arguments it stores an empty selection, which the no-calendars test relies
        // on.
        prefs.edit().putStringSet("calendar_select", Set.of(calendars)).commit();
        Infinity infinity = Robolectric.buildActivity(Infinity.class).setup().get();
        Host.settle(300);
        return infinity;
    }

    /**
     * slot is the 1-based event slot number the tests use, and view an id inside that slot's
     * fragment view.
     */
    private static String slot(Infinity infinity, int slot, int view) {
        CalendarEventFragment fragment = infinity.calendarFragment.getEventFragment(slot);
        return ((TextView) fragment.getView().findViewById(view)).getText().toString();
    }

    private static String text(Infinity infinity, int id) {
        return ((TextView) infinity.calendarFragment.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void panelShowsTheComingEventsOfTheChosenCalendarsInOrder() {
        Infinity infinity = start(work, home);
        assertEquals("Standup", slot(infinity, 1, R.id.event_title));
        assertEquals("Holiday", slot(infinity, 2, R.id.event_title));
        assertEquals("Review", slot(infinity, 3, R.id.event_title));
        assertEquals("Work", slot(infinity, 1, R.id.event_account));
        assertEquals("Hall", slot(infinity, 1, R.id.event_location));
        // The all-day Holiday event shows an empty time text.
        assertEquals("", slot(infinity, 2, R.id.event_time));
        SimpleDateFormat time = new SimpleDateFormat("H:mm");
        // The time line is start and end in H:mm joined by " - " and followed by ", "; for Standup
        // these are the times of now + 1 h and now + 2 h.
        assertEquals(time.format(new Date(now + HOUR)) + " - " + time.format(new Date(now + 2 * HOUR)) + ", ",
                slot(infinity, 1, R.id.event_time));
        assertEquals(new SimpleDateFormat("d MMMM yyyy").format(new Date(now + HOUR)), slot(infinity, 1, R.id.event_date));
        // Slot 3 still holds Review but is expected GONE.
        assertEquals(View.VISIBLE, infinity.calendarFragment.getEventFragment(2).getView().getVisibility());
        assertEquals(View.GONE, infinity.calendarFragment.getEventFragment(3).getView().getVisibility());
    }

    @Test
    public void settingsAndProviderChangesReloadThePanel() {
        Infinity infinity = start(work, home);
        // With all-day events off, Holiday drops out and Review moves up from slot 3 to slot 2.
        prefs.edit().putBoolean("calendar_all_day_events", false).commit();
        Host.settle(200);
        assertEquals("Review", slot(infinity, 2, R.id.event_title));

        // Coffee starts at +30 min, before Standup, so the provider change alone must reload the
        // panel and put it in slot 1.
        Host.addEvent(app, work, "Coffee", now + HOUR / 2, now + HOUR, false, null);
        Host.settle(200);
        assertEquals("Coffee", slot(infinity, 1, R.id.event_title));

        // No settle follows this commit: the new text colour is expected as soon as commit
        // returns.
        prefs.edit().putString("theme", "dark").commit();
        assertEquals(infinity.getResources().getColor(R.color.darktheme_textcolor),
                ((TextView) infinity.calendarFragment.getEventFragment(1).getView().findViewById(R.id.event_title)).getCurrentTextColor());
    }

    @Test
    public void panelSaysWhenNoCalendarIsChosenOrNothingIsComing() {
        Infinity infinity = start();
        assertEquals(infinity.getString(R.string.calendar_message_no_calendars_selected), text(infinity, R.id.calendar_alert_message));

        // A selected calendar with no events gives the no-events message instead.
        String empty = Host.addCalendar(app, "Empty", true, false);
        prefs.edit().putStringSet("calendar_select", Set.of(empty)).commit();
        Host.settle(200);
        assertEquals(infinity.getString(R.string.calendar_message_no_events_to_show), text(infinity, R.id.calendar_alert_message));
    }

    @Test
    public void withoutPermissionThePanelAsksForItAndOpensTheAppSettings() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALENDAR);
        Infinity infinity = start(work);
        assertEquals(infinity.getString(R.string.calendar_message_no_calendar_permissions), text(infinity, R.id.calendar_alert_message));
        // Each getNextStartedActivity call removes one recorded intent; draining them makes the
        // next call return the intent the button started.
        while (shadowOf(infinity).getNextStartedActivity() != null) {
            // the first run's welcome screen
        }
        infinity.calendarFragment.getView().findViewById(R.id.calendar_settings_button).performClick();
        Intent settings = shadowOf(infinity).getNextStartedActivity();
        // The intent opens this app's own details screen through a package: URI built from the
        // package name.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + infinity.getPackageName(), settings.getDataString());
    }

    @Test
    public void calendarAndEventButtonsOpenTheCalendarAppOrSayItIsMissing() {
        Infinity infinity = start(work);
        while (shadowOf(infinity).getNextStartedActivity() != null) {
            // the first run's welcome screen
        }
        infinity.calendarFragment.getView().findViewById(R.id.calendar_icon).performClick();
        Intent open = shadowOf(infinity).getNextStartedActivity();
        assertTrue(open.getDataString(), open.getDataString().startsWith("content://com.android.calendar/time/"));

        infinity.calendarFragment.getEventFragment(1).getView().findViewById(R.id.event_open).performClick();
        Intent event = shadowOf(infinity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, event.getAction());
        assertTrue(event.getDataString(), event.getDataString().startsWith(CalendarContract.Events.CONTENT_URI + "/"));
        // The begin-time extra is the start of the slot 1 event, Standup at now + 1 h.
        assertEquals(now + HOUR, event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

        // With activity checking on, Robolectric's startActivity throws ActivityNotFoundException
        // when no activity resolves the intent. Both buttons then take their missing-app path: a
        // toast for the calendar button and a message view for the event button.
        shadowOf(app).checkActivities(true);
        infinity.calendarFragment.getView().findViewById(R.id.calendar_button).performClick();
        assertEquals(infinity.getString(R.string.calendar_not_found), ShadowToast.getTextOfLatestToast());
        infinity.calendarFragment.getEventFragment(1).getView().findViewById(R.id.event_open).performClick();
        Host.settle(100);
        // Searched in the activity's decor view, so the message must appear inside the activity's
        // own window.
        assertTrue(contains(infinity.getWindow().getDecorView(), infinity.getString(R.string.no_calendar_app_installed)));
    }

    @Test
    public void calendarSelectionTakesTheVisibleCalendarsElseThePrimaryOnes() {
        // Work is the only calendar with the first flag, so it alone is chosen.
        AppUtils.initCalendarSelection(app, true);
        assertEquals(Set.of(work), prefs.getStringSet("calendar_select", null));
        // After the provider is reinstalled only Personal and Other exist. Neither has the first
        // flag, so the choice falls to Personal, the only one with the second flag, and Other is
        // left out.
        Host.installCalendarProvider();
        String hidden = Host.addCalendar(app, "Personal", false, true);
        Host.addCalendar(app, "Other", false, false);
        AppUtils.initCalendarSelection(app, true);
        assertEquals(Set.of(hidden), prefs.getStringSet("calendar_select", null));
    }

    @Test
    public void hiddenEventsScreenUnhidesTheCheckedOnes() {
        start(work);
        // Two instance ids from the work selection committed by start; hiding both gives the
        // screen two rows.
        String[] ids = instanceIds();
        prefs.edit().putStringSet("calendar_hide_list", Set.of(ids[0], ids[1])).commit();
        ManageHiddenCalendarListActivity hidden = Robolectric.buildActivity(ManageHiddenCalendarListActivity.class).setup().get();
        ListView list = hidden.findViewById(R.id.hidden_events_list);
        // populateItems makes the list create its row views so getChildAt can reach a row.
        shadowOf(list).populateItems();
        assertEquals(2, list.getCount());
        list.getChildAt(1).findViewById(R.id.unhide_event).performClick();
        // Cancel discards the unhide click, so both ids stay in the hide list.
        hidden.findViewById(R.id.cancel_button).performClick();
        assertEquals(2, prefs.getStringSet("calendar_hide_list", null).size());

        hidden = Robolectric.buildActivity(ManageHiddenCalendarListActivity.class).setup().get();
        list = hidden.findViewById(R.id.hidden_events_list);
        shadowOf(list).populateItems();
        // A fresh screen reads the stored list again; this time OK applies the click and one id is
        // left.
        list.getChildAt(0).findViewById(R.id.unhide_event).performClick();
        hidden.findViewById(R.id.ok_button).performClick();
        assertEquals(1, prefs.getStringSet("calendar_hide_list", null).size());
    }

    @Test
    public void listenersAndTheLoadLeaveAFragmentThatIsGoneAndAViewNotYetMade() {
        CalendarFragment gone = new CalendarFragment();
        WeakReference<CalendarFragment> probe = new WeakReference<>(gone);
        PreferenceChangeListener listener = new PreferenceChangeListener(gone);
        EventsLoadTask task = new EventsLoadTask(gone);
        gone = null;
        // Loops until the collector clears the weak reference, so the test hangs if the listener
        // or the task holds the fragment strongly.
        while (probe.get() != null) {
            System.gc();
        }
        // With the fragment gone, these calls and both task steps must return without throwing,
        // and the background step must return an empty list.
        listener.onSharedPreferenceChanged(prefs, "nr_of_calendar_events");
        listener.onSharedPreferenceChanged(prefs, "calendar_select");
        assertTrue(((List<?>) task.doInBackground(new Object[0])).isEmpty());
        task.onPostExecute(new ArrayList<CalendarEvent>());

        // A fragment that was never attached has no view; setEvent must accept both null and a
        // real event in that state.
        CalendarEventFragment early = new CalendarEventFragment();
        early.setEvent(null);
        // The work selection is committed first so loadEvents has an event for get(0), which would
        // otherwise throw IndexOutOfBoundsException.
        prefs.edit().putStringSet("calendar_select", Set.of(work)).commit();
        early.setEvent(new EventQuery(app).loadEvents(false).get(0));
    }

    private String[] instanceIds() {
        java.util.List<CalendarEvent> events = new EventQuery(app).loadEvents(false);
        return new String[] {events.get(0).instanceId, events.get(1).instanceId};
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the string exactly,
     * returning at the first match.
     */
    private static boolean contains(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
