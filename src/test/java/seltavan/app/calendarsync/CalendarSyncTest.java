/*
 * Robolectric tests of calendar sync built on AppHarness helpers: startSignedIn, tap, follow,
 * waitUntil and its server data. Before each test the calendar provider is registered and the
 * calendar permissions are granted. Each sync is run by calling the sync adapter's binder
 * directly, and the results are read back as event titles from the provider. The tests check three
 * things: leaving the calendar tab offers the sync, the offer is held back by its last-shown time,
 * and each sync replaces the phone's events while removing calendar access on the server leaves
 * them in place.
 */
package seltavan.app.calendarsync;

import static android.Manifest.permission.READ_CALENDAR;
import static android.Manifest.permission.WRITE_CALENDAR;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Process;
import android.os.RemoteException;
import android.provider.CalendarContract;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

import seltavan.app.R;
import seltavan.app.mainui.ActivityMainUI;
import seltavan.app.mainui.more.ActivityCalendarSettings;
import seltavan.app.mainui.more.ActivitySettings;
import seltavan.app.model.PreferencesController;
import seltavan.app.onboarding.ActivityConfirmationDialogCalendar;
import seltavan.app.testing.AppHarness;
import seltavan.standin.host.CalendarProviderStandIn;

public class CalendarSyncTest extends AppHarness {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The phone's parts: its calendar provider (a stand-in) and the calendar permissions, granted. */
    @Before
    public void hostParts() {
        // CalendarProviderStandIn is registered under the real calendar authority, so the sync
        // adapter and phoneCalendar both reach it through the ordinary content resolver.
        Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
        // Granted up front, so the sync offer's permission request ends in onGranted without any
        // prompt.
        shadowOf(app).grantPermissions(READ_CALENDAR, WRITE_CALENDAR);
    }

    /** Runs the requested sync as the system does: it calls the sync adapter's binder, which syncs on a thread of its own. */
    private void runRequestedSync() throws RemoteException {
        Account account = CalendarSyncManager.getSyncAccount();
        // Fails unless a sync of this account was requested; the shadow records requests without
        // running them, hence the manual start below.
        assertTrue(ShadowContentResolver.getStatus(account, CalendarContract.AUTHORITY).syncRequests > 0);
        boolean[] finished = new boolean[1];
        // The call is made under the system's uid, as a sync started by the system would be.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        ISyncAdapter.Stub.asInterface(new SyncAdapterCalendar(app).getSyncAdapterBinder()).startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                // A one-element array lets the anonymous class set a flag that the enclosing
                // method reads.
                finished[0] = true;
            }
        }, CalendarContract.AUTHORITY, account, new Bundle());
        // Blocks until onFinished has run, so the provider holds the final events before the
        // caller reads them.
        waitUntil(() -> finished[0]);
    }

    private List<String> phoneCalendar() {
        List<String> titles = new ArrayList<>();
        // Titles come back ordered by start time, which is the order of the expected lists in the
        // tests.
        try (Cursor events = app.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
            new String[]{CalendarContract.Events.TITLE}, null, null, CalendarContract.Events.DTSTART)) {
            while (events.moveToNext()) {
                titles.add(events.getString(0));
            }
        }
        return titles;
    }

    private ActivityMainUI signedIn() {
        return startSignedIn("lina", "lakeside-12");
    }

    /** Whether the sync offer opened since the last look. */
    private boolean offered() {
        waitUntil(() -> true);
        boolean offered = false;
        Intent intent;
        // Drains every activity started since the last call, so a later call sees only new starts;
        // the result is true if any of them is the calendar dialog.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            offered |= intent.getComponent().getClassName().equals(ActivityConfirmationDialogCalendar.class.getName());
        }
        return offered;
    }

    @Test
    public void leavingTheCalendarOffersTheSyncWhichFillsThePhonesCalendarUntilTurnedOffInSettings() throws RemoteException {
        ActivityMainUI main = signedIn();
        // Moving from the calendar tab to the tasks tab is what brings up the offer.
        tap(main, "CALENDAR");
        tap(main, "TASKS");
        ActivityConfirmationDialogCalendar offer = follow(ActivityConfirmationDialogCalendar.class);
        tap(offer, "Yes, please");
        // The sync is on as soon as yes is tapped, because hostParts granted the calendar
        // permissions.
        assertTrue(CalendarSyncManager.isSyncEnabled(app));
        runRequestedSync();
        assertEquals(asList("Maths test", "Biology lesson", "Science fair", "Personal event", "History trip"), phoneCalendar());

        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        tap(main, "Settings");
        ActivitySettings settings = follow(ActivitySettings.class);
        tap(settings, "Calendar sync");
        ActivityCalendarSettings calendarSettings = follow(ActivityCalendarSettings.class);
        SwitchCompat sync = calendarSettings.findViewById(R.id.calendarSwitch);
        assertTrue(sync.isChecked());
        // Switching the sync off is expected to both disable it and clear the synced events from
        // the phone's calendar.
        sync.performClick();
        // The test waits for the sync to turn off instead of checking right after the click.
        waitUntil(() -> !CalendarSyncManager.isSyncEnabled(app));
        assertEquals(asList(), phoneCalendar());
    }

    @Test
    public void theSyncIsOfferedAtMostOnceAWeek() {
        ActivityMainUI main = signedIn();
        tap(main, "CALENDAR");
        tap(main, "TASKS");
        // Not now still stores the show time, which keeps the offer away on the next pass through
        // the tabs.
        tap(follow(ActivityConfirmationDialogCalendar.class), "Not now");

        tap(main, "CALENDAR");
        tap(main, "TASKS");
        assertFalse(offered());

        // Sets the last-shown time eight days back, more than a week, so the next pass through the
        // tabs offers the sync again.
        PreferencesController.getInstance().setCalendarDialogLastShownLastShown(DateTime.now().minusDays(8).toString());
        tap(main, "CALENDAR");
        tap(main, "TASKS");
        assertTrue(offered());
    }

    @Test
    public void eachSyncReplacesTheLastSyncsEventsAndAFailedOneKeepsThem() throws RemoteException {
        signedIn();
        // Turns the sync on directly, without the dialog, so that runRequestedSync finds a
        // requested sync.
        CalendarSyncManager.toggleSyncAccount(app, true);
        runRequestedSync();
        // One event is removed on the server and another added. The assertion then expects Biology
        // lesson gone and Choir placed by start time between Personal event and History trip.
        server.list("CalendarEvents").remove(server.find("CalendarEvents", "EventId", 9001));
        server.list("CalendarEvents").add(JsonParser.parseString(
            "{EventId: 9010, PersonIds: [521], EventType: 'Course', EventTitle: 'Choir', From: '3d 15:00', To: '3d 16:00'}"));
        runRequestedSync();
        assertEquals(asList("Maths test", "Science fair", "Personal event", "Choir", "History trip"), phoneCalendar());

        // With calendar access taken away on the server, the next sync is expected to leave the
        // phone's previous five events unchanged.
        server.find("Users", "UserName", "lina").getAsJsonObject("Person").addProperty("CanAccessCalendar", false);
        runRequestedSync();
        assertEquals(asList("Maths test", "Science fair", "Personal event", "Choir", "History trip"), phoneCalendar());
    }
}
