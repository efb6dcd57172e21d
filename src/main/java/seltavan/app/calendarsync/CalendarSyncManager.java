/*
 * Switches the calendar sync on and off by adding or removing one fixed account and setting its
 * sync flags for the calendar provider authority, and reports whether it is on. getSyncAccount
 * builds that account from build constants on each call, and isSyncEnabled and toggleSyncAccount
 * compare it by value against the accounts AccountManager lists. The nested service hands the
 * system the authenticator for the account type.
 */
package seltavan.app.calendarsync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.CalendarContract;

import com.seltavan.BuildConfig;

import java.util.Arrays;

import seltavan.app.utility.Log;

/**
 * Turns the sync of the person's calendar feed into the phone's calendar on and off. The sync runs
 * through the app's own account, whose calendar SyncAdapterCalendar fills.
 */
public class CalendarSyncManager {
    /**
     * Seconds between two syncs while the sync is on.
     */
    private static final long SYNC_INTERVAL_SECONDS = 60 * 60 * 6;

    /**
     * Only static members; no instance is made.
     */
    private CalendarSyncManager() {
    }

    /**
     * Returns a new Account on every call. Account equality compares name and type, so the list
     * lookups below still find the account AccountManager holds.
     */
    public static Account getSyncAccount() {
        return new Account(BuildConfig.SYNC_ACCOUNT_NAME, BuildConfig.SYNC_ACCOUNT_TYPE);
    }

    /**
     * On only when both hold: the account exists and automatic sync is set for the calendar
     * authority. An account that exists with automatic sync off counts as off.
     */
    public static boolean isSyncEnabled(Context context) {
        Account account = getSyncAccount();
        return Arrays.asList(AccountManager.get(context).getAccountsByType(account.type)).contains(account)
                && ContentResolver.getSyncAutomatically(account, CalendarContract.AUTHORITY);
    }

    /**
     * On: adds the account if needed, syncs now and then periodically. Off: stops the sync and
     * removes the account, and with it its calendar.
     */
    public static void toggleSyncAccount(Context context, boolean enable) {
        Account account = getSyncAccount();
        AccountManager accountManager = AccountManager.get(context);
        if (enable) {
            // The result is ignored, so enabling again while the account exists just applies the
            // flags below once more.
            accountManager.addAccountExplicitly(account, null, null);
            // Syncable 1 and automatic sync let the system schedule syncs; the periodic entry adds
            // one every 21600 seconds, that is 6 hours.
            ContentResolver.setIsSyncable(account, CalendarContract.AUTHORITY, 1);
            ContentResolver.setSyncAutomatically(account, CalendarContract.AUTHORITY, true);
            // Bundle.EMPTY here matches the extras given to removePeriodicSync, since a periodic
            // sync is identified by account, authority and extras together.
            ContentResolver.addPeriodicSync(account, CalendarContract.AUTHORITY, Bundle.EMPTY, SYNC_INTERVAL_SECONDS);
            Bundle extras = new Bundle();
            // Manual and expedited ask for a first sync right away, so the calendar fills without
            // waiting a whole period.
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            ContentResolver.requestSync(account, CalendarContract.AUTHORITY, extras);
        } else if (Arrays.asList(accountManager.getAccountsByType(account.type)).contains(account)) {
            // Disabling runs only when the account exists, so a second disable does nothing. Sync
            // is switched off before the calendar and account are removed.
            ContentResolver.setSyncAutomatically(account, CalendarContract.AUTHORITY, false);
            ContentResolver.removePeriodicSync(account, CalendarContract.AUTHORITY, Bundle.EMPTY);
            try {
                SyncAdapterCalendar.deleteCalendar(context.getContentResolver(), account);
            } catch (Exception e) {
                // A failed calendar delete is only logged; the account is still removed below.
                Log.appStackTrace(e);
            }
            accountManager.removeAccountExplicitly(account);
        }
    }

    /**
     * The authenticator of the sync account. The account has no password and no token: the app
     * signs in with its own tokens, so every operation here is unsupported.
     */
    public static class AuthenticatorService extends Service {
        /**
         * Set in onCreate, which the system calls before onBind, so onBind does not see null.
         */
        private Authenticator authenticator;

        @Override
        public void onCreate() {
            authenticator = new Authenticator(this);
        }

        @Override
        public IBinder onBind(Intent intent) {
            return authenticator.getIBinder();
        }
    }

    private static class Authenticator extends AbstractAccountAuthenticator {
        Authenticator(Context context) {
            super(context);
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                                 String[] requiredFeatures, Bundle options) {
            // addAccount and confirmCredentials return null, while the other operations throw.
            return null;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
            throw new UnsupportedOperationException();
        }
    }
}
