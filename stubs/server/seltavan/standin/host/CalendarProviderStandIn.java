/*
 * Picks the table from the URI's first path segment and runs each call straight on SQLite.
 */
package seltavan.standin.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

/**
 * Stand-in for the phone's calendar provider (CalendarContract's authority), which is the host's
 * part and which Robolectric lacks: calendars and events, kept in an in-memory SQLite database,
 * inserted, queried and deleted as the app's calendar sync (SyncAdapterCalendar) asks. Deleting a
 * calendar deletes its events, as the phone's provider does. Tests register it with
 * Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY).
 */
public class CalendarProviderStandIn extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE Calendars (_id INTEGER PRIMARY KEY, account_name TEXT, account_type TEXT, name TEXT,"
            + " calendar_displayName TEXT, calendar_color INTEGER, calendar_access_level INTEGER, ownerAccount TEXT,"
            + " visible INTEGER, sync_events INTEGER, calendar_timezone TEXT)");
        db.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, _sync_id TEXT, title TEXT,"
            + " description TEXT, dtstart INTEGER, dtend INTEGER, eventTimezone TEXT)");
        return true;
    }

    private static String table(Uri uri) {
        String path = uri.getPathSegments().get(0);
        if (path.equals(CalendarContract.Calendars.CONTENT_URI.getLastPathSegment())) {
            return "Calendars";
        }
        if (path.equals(CalendarContract.Events.CONTENT_URI.getLastPathSegment())) {
            return "Events";
        }
        throw new IllegalArgumentException("Unknown URL " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Any id after that segment is ignored, unlike the phone's provider, which limits the
        // query to that row.
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), db.insertOrThrow(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (table(uri).equals("Calendars")) {
            db.delete("Events", "calendar_id IN (SELECT _id FROM Calendars" + (selection == null ? "" : " WHERE " + selection) + ")",
                selectionArgs);
        }
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates always throw, unlike the phone's provider.
        throw new UnsupportedOperationException("The calendar sync doesn't update");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
