/*
 * Fetches the signed-in person's iCal feed and writes its events into one calendar owned by the
 * sync account, replacing everything that calendar held. onPerformSync checks preferences and
 * login, loads the feed with a blocking Retrofit call, then onCalendarFeedReceived finds or
 * creates the calendar with getOrCreateCalendar and rewrites its events. Every provider call goes
 * through URIs from asSyncAdapter that carry the account. SyncService keeps one adapter for all
 * binds, and deleteCalendar serves CalendarSyncManager when the sync is switched off.
 */
package seltavan.app.calendarsync;

import android.accounts.Account;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.CalendarContract;

import seltavan.app.R;
import seltavan.app.model.AccessTokensManager;
import seltavan.app.model.PreferencesController;
import seltavan.app.model.jsonclasses.CalendarEventICAL;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.CalendarService;
import seltavan.app.utility.Log;

/**
 * Syncs the signed-in person's calendar feed (iCal) into the calendar of the sync account: each
 * sync replaces the calendar's events with those of the feed.
 */
public class SyncAdapterCalendar extends AbstractThreadedSyncAdapter {

    public SyncAdapterCalendar(Context context) {
        // The second argument is autoInitialize, which lets the framework mark an account not yet
        // initialised for sync as syncable.
        super(context, true);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        // The sync can run when no screen has set up the preferences, so they are initialised here
        // before the login check reads them.
        if (!PreferencesController.getInstance().isInitialized()) {
            PreferencesController.getInstance().init(getContext());
        }
        // Without a signed-in person there is no feed; the calendar keeps what it has.
        String link = CalendarService.CalUtility.getLink();
        if (!AccessTokensManager.getInstance().isUserLoggedIn() || link.isEmpty()) {
            return;
        }
        try {
            // blockingFirst waits on this thread, which the framework runs apart from the main
            // thread, and a failed request surfaces as an exception in the catch below.
            String feed = RetrofitSingleton.getAuth().create(CalendarService.class).getCalendarEvents(link).blockingFirst();
            onCalendarFeedReceived(account, feed);
        } catch (Exception e) {
            onCalendarFeedError(e);
            // Any failure, whether in the request or in writing the events, is logged and counted
            // as an I/O error in the stats the framework reads.
            syncResult.stats.numIoExceptions++;
        }
    }

    private void onCalendarFeedReceived(Account account, String feed) {
        ContentResolver resolver = getContext().getContentResolver();
        long calendarId = getOrCreateCalendar(resolver, account);
        Uri eventsUri = asSyncAdapter(CalendarContract.Events.CONTENT_URI, account);
        // All events of this calendar go before the feed's are inserted. For example, an event
        // dropped from the feed disappears, and one still in it is written again under its uid.
        resolver.delete(eventsUri, CalendarContract.Events.CALENDAR_ID + " = ?", new String[]{String.valueOf(calendarId)});
        for (CalendarEventICAL event : CalendarEventICAL.convertICALFeedToArray(feed)) {
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            // The feed's uid goes into _SYNC_ID, the provider column for a sync adapter's own key
            // of an event.
            values.put(CalendarContract.Events._SYNC_ID, event.getUid());
            values.put(CalendarContract.Events.TITLE, event.getTitle(getContext()));
            values.put(CalendarContract.Events.DESCRIPTION, event.getDescription());
            values.put(CalendarContract.Events.DTSTART, event.getStartDate().getMillis());
            values.put(CalendarContract.Events.DTEND, event.getEndDate().getMillis());
            // The provider requires a time zone for each event; start and end are milliseconds
            // taken from the parsed dates.
            values.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
            resolver.insert(eventsUri, values);
        }
    }

    private static void onCalendarFeedError(Throwable throwable) {
        Log.appError("Calendar sync failed: " + throwable.getMessage());
    }

    private long getOrCreateCalendar(ContentResolver resolver, Account account) {
        Uri calendarsUri = asSyncAdapter(CalendarContract.Calendars.CONTENT_URI, account);
        // Looks up the account's calendar by name and type; with several rows, the first row's id
        // is used. The cursor is closed before any insert.
        try (Cursor cursor = resolver.query(calendarsUri, new String[]{CalendarContract.Calendars._ID},
                CalendarContract.Calendars.ACCOUNT_NAME + " = ? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + " = ?",
                new String[]{account.name, account.type}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, account.name);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, account.type);
        values.put(CalendarContract.Calendars.NAME, account.name);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, getContext().getString(R.string.app_name));
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, getContext().getColor(R.color.app_color_primary));
        // Read access lets calendar apps show the events but not edit them.
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_READ);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, account.name);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, "UTC");
        // parseId reads the new row's id from the URI the insert returns.
        return ContentUris.parseId(resolver.insert(calendarsUri, values));
    }

    /**
     * Removes the account's calendar with its events.
     */
    static void deleteCalendar(ContentResolver resolver, Account account) {
        // Matches by account name and type, so every calendar of the account is removed, not one
        // id.
        resolver.delete(asSyncAdapter(CalendarContract.Calendars.CONTENT_URI, account),
                CalendarContract.Calendars.ACCOUNT_NAME + " = ? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + " = ?",
                new String[]{account.name, account.type});
    }

    private static Uri asSyncAdapter(Uri uri, Account account) {
        // Marks the request as made by a sync adapter for this account; the provider requires this
        // to create calendars and to write sync columns such as _SYNC_ID.
        return uri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account.name)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, account.type)
                .build();
    }

    /**
     * The service through which the system runs the sync.
     */
    public static class SyncService extends Service {
        private static final Object lock = new Object();
        /**
         * Static, so every SyncService instance binds to the same adapter; the lock keeps two
         * onCreate calls from building two. It is built on the application context, which outlives
         * the service.
         */
        private static SyncAdapterCalendar syncAdapter;

        @Override
        public void onCreate() {
            synchronized (lock) {
                if (syncAdapter == null) {
                    syncAdapter = new SyncAdapterCalendar(getApplicationContext());
                }
            }
        }

        @Override
        public IBinder onBind(Intent intent) {
            // onCreate runs before onBind and sets the adapter, so it is not null here.
            return syncAdapter.getSyncAdapterBinder();
        }
    }
}
