/*
 * Shows one calendar event's title, time range, date, calendar name and location in a small card,
 * and opens that event in the device calendar app when the open icon is tapped. The event can
 * arrive before or after the view exists: setEvent stores it in the event field, and onCreateView
 * copies it into the text views when they are created, so either order shows it. The host context
 * must implement OnEventFragmentListener or attaching fails. CalendarFragment.applyTheme reaches
 * into the view fields and calls applyTextStyle to colour the card for the current theme.
 */
package com.jalvelix.infinity.lean.calendar;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvelix.infinity.Infinity;
import com.jalvelix.infinity.free.R;
import com.jalvelix.infinity.lean.settings.ThemeMode;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * This fragment shows a single calendar event
 */
public class CalendarEventFragment extends Fragment {

    /**
     * Marker interface with no methods; onAttach only requires that the host context implements
     * it.
     */
    public interface OnEventFragmentListener {
    }

    ImageView openButton;
    TextView titleView;
    TextView timeView;
    TextView dateView;
    TextView locationView;
    TextView accountView;

    /**
     * Kept in a field so that the Snackbar's own OK action can dismiss it.
     */
    Snackbar snackbar;

    private OnEventFragmentListener listener;

    /**
     * The event currently shown, or null. The open button reads it when tapped, so a later
     * setEvent changes what the button opens.
     */
    CalendarEvent event;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_calendar_event, container, false);

        openButton = (ImageView) view.findViewById(R.id.event_open);
        titleView = (TextView) view.findViewById(R.id.event_title);
        timeView = (TextView) view.findViewById(R.id.event_time);
        dateView = (TextView) view.findViewById(R.id.event_date);
        accountView = (TextView) view.findViewById(R.id.event_account);
        locationView = (TextView) view.findViewById(R.id.event_location);


        // Shows an event that was set through setEvent before the view was created; with none set,
        // the views keep their layout text.
        if (event != null) {
            titleView.setText(event.title);
            timeView.setText(event.getTimeRange());
            dateView.setText(event.getDate());
            accountView.setText(event.calendarName);
            locationView.setText(event.location);
        }

        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // A null event or an empty instanceId makes the tap do nothing, although the
                    // URI below is built from eventId.
                    if (event != null && !event.instanceId.isEmpty()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Appends the event id as the last path segment of the Events content URI,
                        // e.g. id 42 gives .../events/42.
                        Uri uri = CalendarContract.Events.CONTENT_URI.buildUpon().appendPath(event.eventId).build();
                        intent.setData(uri);
                        // NEW_TASK starts the calendar screen in its own task, and NO_HISTORY
                        // keeps that screen off the back stack once the user leaves it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

                        DateTime startTime = new DateTime(event.startDate);
                        DateTime endTime = new DateTime(event.endDate);

                        // Worked case for all-day events: local midnight in a UTC+2 zone (22:00
                        // UTC the day before) keeps its fields and becomes 00:00 UTC, which as an
                        // instant is two hours later.
                        if (event.allDay) {
                            // all day events are passed with their fields kept in UTC
                            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime.withZoneRetainFields(DateTimeZone.UTC).getMillis());
                            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.withZoneRetainFields(DateTimeZone.UTC).getMillis());
                        } else {
                            // Timed events pass their instants unchanged, as epoch milliseconds.
                            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime.getMillis());
                            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getMillis());
                        }

                        startActivity(intent);
                    }
                } catch (ActivityNotFoundException e) {
                    // Reached when no installed app handles the view intent. The indefinite
                    // Snackbar stays until OK is tapped, and getActivity() must be the Infinity
                    // activity that supplies the coordinator layout.
                    snackbar = Snackbar
                            .make(((Infinity) getActivity()).getCoordinatorLayout(), getResources().getString(R.string.no_calendar_app_installed), Snackbar.LENGTH_INDEFINITE)
                            .setAction("OK", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    snackbar.dismiss();
                                }
                            });
                    snackbar.show();
                }
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The listener reference is kept only until onDetach; a host without the interface gets a
        // RuntimeException here, before any view is created.
        if (context instanceof OnEventFragmentListener) {
            listener = (OnEventFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Set the event for this fragment. Use null to clear and hide it.
     */
    public final void setEvent(CalendarEvent event) {
        this.event = event;
        // Without a view the event is kept for onCreateView, which shows it once the views exist.
        if (getView() == null) {
            return;
        }
        // With a view present, a non-null event replaces all five texts at once.
        if (event != null) {
            titleView.setText(event.title);
            timeView.setText(event.getTimeRange());
            dateView.setText(event.getDate());
            accountView.setText(event.calendarName);
            locationView.setText(event.location);
        } else {
            // A null event blanks every text and hides the whole card with GONE, so it takes no
            // space; nothing in this method sets it back to VISIBLE.
            titleView.setText("");
            timeView.setText("");
            dateView.setText("");
            accountView.setText("");
            locationView.setText("");

            getView().setVisibility(View.GONE);
        }
        if (getView() != null) {
            getView().invalidate();
        }
    }

    /**
     * Apply the appropriate style depending on ThemeMode
     */
    final void applyTextStyle(TextView textView, ThemeMode themeMode) {
        // Secondary text gets alpha 0.54 on light and dark themes and 0.87 on transparent
        // white-letter backgrounds; a mode not listed leaves the view unchanged. The title is
        // styled separately by the caller.
        switch (themeMode) {
            case LIGHT:
            case TRANSPARENT_BLACK_LETTERS:
                textView.setTextColor(getResources().getColor(R.color.lighttheme_textcolor));
                textView.setAlpha(0.54f);
                break;
            case DARK:
            case BLACK:
                textView.setTextColor(getResources().getColor(R.color.darktheme_textcolor));
                textView.setAlpha(0.54f);
                break;
            case TRANSPARENT_WHITE_LETTERS:
                textView.setTextColor(getResources().getColor(R.color.darktheme_textcolor));
                textView.setAlpha(0.87f);
                break;
        }
    }

}
