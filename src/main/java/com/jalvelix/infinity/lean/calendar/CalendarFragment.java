/*
 * Shows calendar events in three event-card slots, plus two buttons that open the calendar app at
 * the current time. onCreateView inflates the layout and shows as many cards as the
 * nr_of_calendar_events preference asks. It starts an EventsLoadTask when READ_CALENDAR is
 * granted, or else swaps in a permission notice that links to the app's settings, and then themes
 * everything from the theme preference. Shared state lives in fields: the host activity set at
 * attach, the root view, and the hidden-id set mirrored in SharedPreferences under
 * calendar_hide_list. A broadcast receiver registered at attach and removed at detach listens for
 * calendar-provider changes.
 */
package com.jalvelix.infinity.lean.calendar;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvelix.infinity.Infinity;
import com.jalvelix.infinity.free.R;
import com.jalvelix.infinity.lean.settings.ThemeMode;

import java.util.HashSet;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * This fragment shows events from the user's calendars
 */
public class CalendarFragment extends Fragment {

    public interface OnCalendarFragmentListener {
    }

    /**
     * Built with a reference to this fragment and registered on the default preferences in every
     * onCreateView.
     */
    private PreferenceChangeListener preferenceListener;
    private OnCalendarFragmentListener listener;
    /**
     * Non-null exactly while registered with the activity; the null checks in both onAttach
     * overloads and in onDetach rely on this.
     */
    private CalendarChangeReceiver receiver;

    View rootView;
    TextView alertMessage;
    TextView alertInstruction;

    Snackbar undoSnackbar;

    /**
     * Ids hidden by the user, held as a mutable copy of the stored calendar_hide_list set;
     * saveHiddenCalendars writes it back and re-reads it.
     */
    Set<String> hiddenCalendars;


    CalendarEvent event;

    /**
     * Host activity captured in onAttach and used as the context for preferences, dialogs, toasts
     * and receiver registration; applyTheme and loadCalendars check it for null first.
     */
    Activity activity;

    public Handler handler = new Handler();


    /**
     * Get the event fragment whose tag is the given number.
     */
    public final CalendarEventFragment getEventFragment(int id) {
        // Tags are decimal strings, so id 2 looks up the fragment tagged "2"; the result is null
        // when no fragment has that tag.
        CalendarEventFragment eventFragment = findEventFragment(String.valueOf(id));
        if (eventFragment != null && "paid".equals("free")) {
            eventFragment.getView().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (eventFragment.event != null) {
                        final String instanceId = eventFragment.event.instanceId;
                        final String title = eventFragment.event.title;
                        String message = String.format(getResources().getString(R.string.hideconfirmation), title);

                        new AlertDialog.Builder(activity).setTitle(getResources().getString(R.string.hideevent))
                                .setIcon(getResources().getDrawable(R.drawable.ic_today_black_48dp)).setMessage(message)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        hiddenCalendars.add(instanceId);
                                        saveHiddenCalendars();

                                        undoSnackbar = Snackbar
                                                .make(((Infinity) activity).getCoordinatorLayout(), title + " " + getResources().getString(R.string.calendar_is_hidden), Snackbar.LENGTH_LONG)
                                                .setAction("UNDO", new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        hiddenCalendars.remove(instanceId);
                                                        saveHiddenCalendars();
                                                    }
                                                });
                                        undoSnackbar.show();
                                    }
                                })
                                .setNegativeButton(android.R.string.no, null).show();
                    }
                    return false;
                }
            });
        }
        return eventFragment;
    }

    /**
     * Get the appropriate fragment manager depending on API and call findFragmentByTag()
     */
    private CalendarEventFragment findEventFragment(String tag) {
        // From API 21 the cards are looked up among this fragment's child fragments; below that,
        // in the activity's fragment manager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return (CalendarEventFragment) getChildFragmentManager().findFragmentByTag(tag);
        } else {
            return (CalendarEventFragment) getFragmentManager().findFragmentByTag(tag);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_lean_calendar, container, false);

        // alert view in case of permission denied
        alertMessage = (TextView) rootView.findViewById(R.id.calendar_alert_message);
        alertInstruction = (TextView) rootView.findViewById(R.id.calendar_alert_instruction);

        // The same default preferences object supplies the card count here and the theme below.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);

        preferenceListener = new PreferenceChangeListener(this);
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);

        // Show or hide the event fragments depending on the preference setting
        String nrOfEvents = preferences.getString("nr_of_calendar_events", "1");
        // Integer.valueOf throws NumberFormatException for a non-numeric value, and a number other
        // than 1, 2 or 3 leaves the cards as the layout inflated them. For example, "2" shows
        // cards one and two and removes card three with GONE.
        switch (Integer.valueOf(nrOfEvents)) {
            case 3:
                rootView.findViewById(R.id.event_fragment_one).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.event_fragment_two).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.event_fragment_three).setVisibility(View.VISIBLE);
                break;
            case 2:
                rootView.findViewById(R.id.event_fragment_one).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.event_fragment_two).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.event_fragment_three).setVisibility(View.GONE);
                break;
            case 1:
                rootView.findViewById(R.id.event_fragment_one).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.event_fragment_two).setVisibility(View.GONE);
                rootView.findViewById(R.id.event_fragment_three).setVisibility(View.GONE);
        }

        //  calendar icon
        ImageView calendarIcon = (ImageView) rootView.findViewById(R.id.calendar_icon);
        // Opens the calendar app at the current moment: CalendarContract.CONTENT_URI plus the path
        // "time" plus the current epoch millis, giving .../time/<millis>.
        calendarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DateTime time = DateTime.now();

                    Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
                    builder.appendPath("time");
                    ContentUris.appendId(builder, time.getMillis());
                    final Intent intent = new Intent(Intent.ACTION_VIEW).setData(builder.build());
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // When no app handles the intent, a toast reports it instead of letting the
                    // exception escape.
                    Toast.makeText(activity, getString(R.string.calendar_not_found), Toast.LENGTH_LONG).show();
                }
            }
        });


        ImageView calendarButton = (ImageView) rootView.findViewById(R.id.calendar_button);
        // Does the same as the icon above; showPermissionDenied hides this button but leaves the
        // icon.
        calendarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DateTime time = DateTime.now();

                    Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
                    builder.appendPath("time");
                    ContentUris.appendId(builder, time.getMillis());
                    final Intent intent = new Intent(Intent.ACTION_VIEW).setData(builder.build());
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, getString(R.string.calendar_not_found), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Loading needs the fragment attached to an activity. Without READ_CALENDAR, the
        // permission notice replaces the event list instead.
        if (activity != null && isAdded()) {

            // Check for READ_CALENDAR permission
            if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_CALENDAR)
                    == PackageManager.PERMISSION_GRANTED) {
                new EventsLoadTask(this).execute();
            } else {
                showPermissionDenied();
            }
        }

        SharedPreferences calendarPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // A new HashSet is built because the set returned by getStringSet must not be modified;
        // all hide and unhide edits go to this copy.
        hiddenCalendars = new HashSet<>(calendarPreferences.getStringSet("calendar_hide_list", new HashSet<String>()));

        // set the theme mode for this component
        applyTheme(preferences);
        return rootView;
    }


    // Applies the selected theme to this fragment and to its event fragments
    final void applyTheme(SharedPreferences preferences) {
        // Does nothing until the fragment is attached. When the theme preference is unset the
        // label defaults to "light", and ThemeMode.fromLabel turns it into a mode.
        if (activity != null && isAdded()) {
            final String themePref = preferences.getString("theme", "light");

            ThemeMode themeMode = ThemeMode.fromLabel(themePref);

            // apply the theme to the event fragments
            for (int i = 0; i < 11; i++) {
                CalendarEventFragment eventFragment;
                // Tags "0" to "10" are tried; tags with no fragment, and fragments not yet added,
                // are skipped. Titles get alpha 0.87, or 1.0 with transparent white letters, which
                // is above the 0.54/0.87 that applyTextStyle gives the other four lines.
                if (getEventFragment(i) != null) {
                    eventFragment = getEventFragment(i);
                    if (eventFragment.isAdded()) {
                        switch (themeMode) {
                            case LIGHT:
                            case TRANSPARENT_BLACK_LETTERS:
                                eventFragment.titleView.setTextColor(eventFragment.getResources().getColor(R.color.lighttheme_textcolor));
                                eventFragment.titleView.setAlpha(0.87f);
                                break;
                            case DARK:
                            case BLACK:
                                eventFragment.titleView.setTextColor(eventFragment.getResources().getColor(R.color.darktheme_textcolor));
                                eventFragment.titleView.setAlpha(0.87f);
                                break;
                            case TRANSPARENT_WHITE_LETTERS:
                                eventFragment.titleView.setTextColor(eventFragment.getResources().getColor(R.color.darktheme_textcolor));
                                eventFragment.titleView.setAlpha(1.0f);
                                break;
                        }

                        eventFragment.applyTextStyle(eventFragment.accountView, themeMode);
                        eventFragment.applyTextStyle(eventFragment.dateView, themeMode);
                        eventFragment.applyTextStyle(eventFragment.timeView, themeMode);
                        eventFragment.applyTextStyle(eventFragment.locationView, themeMode);

                        ImageView eventOpenButton = eventFragment.openButton;
                        // The open icon keeps its own colours on light-style themes and is tinted
                        // white on dark and white-letter ones.
                        switch (themeMode) {
                            case LIGHT:
                            case TRANSPARENT_BLACK_LETTERS:
                                eventOpenButton.clearColorFilter();
                                break;
                            case BLACK:
                            case DARK:
                            case TRANSPARENT_WHITE_LETTERS:
                                eventOpenButton.setColorFilter(Color.WHITE);
                                break;
                        }
                    }
                }
            }

            // apply the theme to the background
            switch (themeMode) {
                case LIGHT:
                    rootView.setBackgroundColor(getResources().getColor(R.color.light_background));
                    break;
                case DARK:
                    rootView.setBackgroundColor(getResources().getColor(R.color.dark_background));
                    break;
                case TRANSPARENT_BLACK_LETTERS:
                // Both transparent modes drop the background entirely, so whatever lies behind the
                // fragment shows through.
                case TRANSPARENT_WHITE_LETTERS:
                    rootView.setBackgroundColor(Color.TRANSPARENT);
                    break;
                case BLACK:
                    rootView.setBackgroundColor(Color.BLACK);
                    break;
            }

            // apply color to the text views
            applyTextColor(R.id.calendar_alert_message, themeMode);
            applyTextColor(R.id.calendar_alert_instruction, themeMode);

            // showPermissionDenied makes this settings button visible; it is themed on every call
            // whether or not it is showing.
            Button b = (Button) rootView.findViewById(R.id.calendar_settings_button);
            switch (themeMode) {
                case LIGHT:
                case TRANSPARENT_BLACK_LETTERS:
                    b.setTextColor(getResources().getColor(R.color.lighttheme_textcolor));
                    break;
                case DARK:
                case BLACK:
                case TRANSPARENT_WHITE_LETTERS:
                    b.setTextColor(getResources().getColor(R.color.darktheme_textcolor));
                    break;
            }

            // theme the settings button background
            switch (themeMode) {
                case LIGHT:
                    rootView.findViewById(R.id.calendar_settings_button).setBackgroundColor(getResources().getColor(R.color.light_background));
                    break;
                case DARK:
                    rootView.findViewById(R.id.calendar_settings_button).setBackgroundColor(getResources().getColor(R.color.dark_background));
                    break;
                case BLACK:
                    rootView.findViewById(R.id.calendar_settings_button).setBackgroundColor(Color.BLACK);
                    break;
                case TRANSPARENT_WHITE_LETTERS:
                case TRANSPARENT_BLACK_LETTERS:
                    // Both transparent modes share one dedicated button background colour instead
                    // of a fully transparent one.
                    rootView.findViewById(R.id.calendar_settings_button).setBackgroundColor(getResources().getColor(R.color.transparent_button_background));
                    break;
            }

            // tint the calendar icons
            applyIconTint(R.id.calendar_icon, themeMode);
            applyIconTint(R.id.calendar_button, themeMode);
        }
    }

    /**
     * Light-style modes get the light-theme text colour, and dark and white-letter modes get the
     * dark-theme one. The isAdded check matters because Fragment.getResources throws when no host
     * is attached.
     */
    private void applyTextColor(int id, ThemeMode themeMode) {
        if (isAdded()) {
            switch (themeMode) {
                case LIGHT:
                case TRANSPARENT_BLACK_LETTERS:
                    ((TextView) rootView.findViewById(id)).setTextColor(getResources().getColor(R.color.lighttheme_textcolor));
                    break;
                case DARK:
                case BLACK:
                case TRANSPARENT_WHITE_LETTERS:
                    ((TextView) rootView.findViewById(id)).setTextColor(getResources().getColor(R.color.darktheme_textcolor));
                    break;
            }
        }
    }

    /**
     * Light-style modes clear any tint so the drawable's own colours show; dark and white-letter
     * modes tint the icon white.
     */
    private void applyIconTint(int id, ThemeMode mode) {
        switch (mode) {
            case LIGHT:
            case TRANSPARENT_BLACK_LETTERS:
                ((ImageView) rootView.findViewById(id)).clearColorFilter();
                break;
            case DARK:
            case BLACK:
            case TRANSPARENT_WHITE_LETTERS:
                ((ImageView) rootView.findViewById(id)).setColorFilter(Color.WHITE);
                break;
        }
    }

    /**
     * Stores the hidden-id set under calendar_hide_list, reads it back into a new mutable copy,
     * and then starts a new event load through loadCalendars.
     */
    public final void saveHiddenCalendars() {
        Set<String> hiddenCalendarsAsString = new HashSet<>();
        // The ids are already Strings, so this just puts a fresh set into the preferences instead
        // of the field that later add and remove calls change.
        for (String id : hiddenCalendars) {
            hiddenCalendarsAsString.add(String.valueOf(id));
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet("calendar_hide_list", hiddenCalendarsAsString);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the read just below already sees the new set.
        editor.apply();

        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        hiddenCalendars = new HashSet<>(preferences.getStringSet("calendar_hide_list", new HashSet<String>()));

        // refresh
        loadCalendars();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity is set here only when the context is an Activity.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }

        // If the host does not implement OnCalendarFragmentListener, the cast fails and a
        // ClassCastException naming the context is thrown.
        try {
            listener = (OnCalendarFragmentListener) context;
            // Listens for PROVIDER_CHANGED broadcasts on content URIs of the calendar provider
            // authority. The null check stops a second registration when both onAttach overloads
            // run for one attach.
            if (receiver == null) {
                receiver = new CalendarChangeReceiver(this);
                IntentFilter actionFilter = new IntentFilter(Intent.ACTION_PROVIDER_CHANGED);
                actionFilter.addDataScheme("content");
                actionFilter.addDataAuthority(CalendarContract.AUTHORITY, null);
                activity.registerReceiver(receiver, actionFilter);
            }

        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    /**
     * Attach callback for older platforms; it does the same work as onAttach(Context), and the
     * shared receiver check keeps the pair from registering twice.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        try {
            listener = (OnCalendarFragmentListener) activity;
            if (receiver == null) {
                receiver = new CalendarChangeReceiver(this);
                IntentFilter actionFilter = new IntentFilter(Intent.ACTION_PROVIDER_CHANGED);
                actionFilter.addDataScheme("content");
                actionFilter.addDataAuthority(CalendarContract.AUTHORITY, null);
                activity.registerReceiver(receiver, actionFilter);
            }

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        // The receiver registered in onAttach goes too, so the next attach registers a new one.
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
            receiver = null;
        }
    }


    /**
     * Maps the header_view preference (default "normal") to a count taken from integer resources.
     * "small", "normal" and "large" each pick their own resource, and any other value gives 1. The
     * checks are separate ifs, but the strings differ, so at most one matches.
     */
    static int getVisibleItemCount(SharedPreferences prefs, Resources res) {
        String pref = prefs.getString("header_view", "normal");
        int count = 1;
        if ("small".equals(pref)) {
            count = res.getInteger(R.integer.calendar_items_visible_small);
        }
        if ("normal".equals(pref)) {
            count = res.getInteger(R.integer.calendar_items_visible_normal);
        }
        if ("large".equals(pref)) {
            count = res.getInteger(R.integer.calendar_items_visible_large);
        }
        return count;
    }


    /**
     * Acts only once the view exists. It replaces the event list and the calendar button with the
     * no-permission message and a settings button, and hides the instruction line.
     */
    final void showPermissionDenied() {
        if (rootView != null) {
            rootView.findViewById(R.id.calendar_events).setVisibility(View.GONE);

            alertMessage.setText(getResources().getText(R.string.calendar_message_no_calendar_permissions));
            alertInstruction.setVisibility(View.GONE);
            rootView.findViewById(R.id.calendar_button).setVisibility(View.GONE);

            rootView.findViewById(R.id.calendar_settings_button).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.calendar_settings_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the system details page for this app's own package, where permissions
                    // can be granted; NEW_TASK puts that page in its own task.
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });

            rootView.findViewById(R.id.calendar_alert).setVisibility(View.VISIBLE);
            rootView.invalidate();
        }
    }


    /**
     * Unlike onCreateView, a missing permission here does nothing at all and shows no notice. Each
     * call with the permission starts a new EventsLoadTask.
     */
    public final void loadCalendars() {
        if (activity != null && isAdded()) {
            // Check for READ_CALENDAR permission
            if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_CALENDAR)
                    == PackageManager.PERMISSION_GRANTED) {
                new EventsLoadTask(this).execute();
            }
        }
    }

    /**
     * Needs only a Context, so it can be called without an attached fragment.
     */
    public static boolean hasCalendarPermission(Context context) {
        // Check for READ_CALENDAR permission
        return ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_CALENDAR)
                == PackageManager.PERMISSION_GRANTED;
    }


}
