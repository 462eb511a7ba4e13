// Stand-in for Android's calendar provider (authority com.android.calendar), which Robolectric does not
// have: calendars and events in SQLite, and instances/when/<begin>/<end> answering the caller's own
// selection, arguments and sort over the events in that window (one instance per event; recurrence rules
// are kept as text and not expanded). Runs and tests register it with Robolectric.buildContentProvider and
// fill it through insert on content://com.android.calendar/calendars and /events.
package com.android.providers.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CalendarContract;

public class CalendarProvider extends ContentProvider {

    private static final int CALENDARS = 1;
    private static final int EVENTS = 2;
    private static final int INSTANCES = 3;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(CalendarContract.AUTHORITY, "calendars", CALENDARS);
        MATCHER.addURI(CalendarContract.AUTHORITY, "events", EVENTS);
        MATCHER.addURI(CalendarContract.AUTHORITY, "instances/when/#/#", INSTANCES);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, calendar_displayName TEXT,"
                        + " visible INTEGER DEFAULT 1, isPrimary INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT,"
                        + " dtstart INTEGER, dtend INTEGER, allDay INTEGER DEFAULT 0, eventLocation TEXT, rdate TEXT, rrule TEXT)");
                db.execSQL("CREATE VIEW instances AS SELECT events._id AS _id, events._id AS event_id, calendar_id, title,"
                        + " dtstart AS begin, dtend AS \"end\", allDay, eventLocation, rdate, rrule, calendar_displayName,"
                        + " dtstart / 86400000 AS startDay, (dtstart % 86400000) / 60000 AS startMinute"
                        + " FROM events JOIN calendars ON calendars._id = events.calendar_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        switch (MATCHER.match(uri)) {
            case CALENDARS:
                return db.query("calendars", projection, selection, selectionArgs, null, null, sortOrder);
            case EVENTS:
                return db.query("events", projection, selection, selectionArgs, null, null, sortOrder);
            case INSTANCES:
                String window = "begin <= ? AND \"end\" >= ?" + (selection != null ? " AND (" + selection + ")" : "");
                int given = selectionArgs != null ? selectionArgs.length : 0;
                String[] args = new String[given + 2];
                args[0] = uri.getPathSegments().get(3);
                args[1] = uri.getPathSegments().get(2);
                if (given > 0) {
                    System.arraycopy(selectionArgs, 0, args, 2, given);
                }
                return db.query("instances", projection, window, args, null, null, sortOrder);
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = MATCHER.match(uri) == CALENDARS ? "calendars" : "events";
        long id = helper.getWritableDatabase().insert(table, null, values);
        Context context = getContext();
        context.getContentResolver().notifyChange(uri, null);
        context.sendBroadcast(new Intent(Intent.ACTION_PROVIDER_CHANGED, CalendarContract.CONTENT_URI));
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public String getType(Uri uri) {
        // Always null in this stub, whereas Android's calendar provider answers its calendar,
        // event and instance URIs with their MIME types.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing and reports zero rows, whereas Android's provider removes the rows the
        // selection matches.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and reports zero rows, whereas Android's provider writes the values into
        // the matching rows.
        return 0;
    }
}
