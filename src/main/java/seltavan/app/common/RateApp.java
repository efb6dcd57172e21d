/*
 * Decides when to ask for an app rating and runs the rating dialogs. Preferences hold a streak
 * counter, the last date it advanced and a completion flag. trigger() extends the streak when it
 * is called on the day after the stored date, leaves it alone one day off, and restarts it
 * otherwise. isShowRateAppDialog() becomes true at three. Dialog answers either mark rating
 * complete for good or restart the streak. Everything is skipped when rating is complete or the
 * Constants flag is off.
 */
package seltavan.app.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Browser;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import seltavan.app.R;
import seltavan.app.model.PreferencesController;
import seltavan.app.utility.Log;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class RateApp {

    /**
     * Days after the stored date at which trigger() counts the next consecutive day.
     */
    private static final int REVIEW_TRIGGER_INTERVAL = 1;
    /**
     * Streak length at which the dialog becomes due.
     */
    private static final int REVIEW_TRIGGER_COUNT = 3;

    private static final String PREF_IS_COMPLETE = "is_complete";
    private static final String PREF_DATE = "date";
    private static final String PREF_DAYS_COUNT = "days_count";

    /**
     * Static-only helper; no instances.
     */
    private RateApp() {
    }

    // 1 if today is the day after the last date
    // 0 if today is one day off from that
    // 2 otherwise
    public static void trigger(){
        // After completion or with the flag off, nothing is recorded.
        if (isComplete() || !Constants.IS_ITSLEARNINGINTAPP) {
            return;
        }

        DateTime lastDate = new DateTime(getDate());

        // A positive count and a stored date mean a streak is running; otherwise startRateApp
        // seeds one below.
        if(getDaysCount() > 0 && lastDate.getMillis() > 0){
            DateTime tomorrowLastDate = new DateTime(lastDate.getMillis()).plusDays(REVIEW_TRIGGER_INTERVAL);
            // Day difference between today and the stored date plus one day, e.g. stored Monday
            // and today Tuesday gives 0, today Monday gives 1, today Thursday gives -2.
            int days = Days.daysBetween(DateTime.now().toLocalDate(), tomorrowLastDate.toLocalDate()).getDays();

            // After abs, both a same-day call (+1) and a call two days later (-1) become 1 and
            // leave the streak untouched.
            days = Math.abs(days);

            final int dateType;

            if(days == 0){
                dateType = 1;
            } else if(days == 1){
                dateType = 0;
            } else {
                dateType = 2;
            }

            // Exactly the next day extends the streak and moves the stored date to now; a larger
            // gap restarts at 1.
            if(dateType == 1){
                saveCurrentDate();
                saveDaysCount(getDaysCount() + 1);
            } else if(dateType > 1){
                restartRateApp();
            }

            // Returning here means the start path below runs only when no streak is running.
            return;
        }

        startRateApp();
    }


    /**
     * Returns whether the rate app dialog should be shown
     * @return True if rating is not complete and the days count has reached the trigger count
     */
    public static boolean isShowRateAppDialog(){
        // A streak begins at 1, so two more consecutive next-day triggers are needed, e.g. Monday
        // 1, Tuesday 2, Wednesday 3 makes it due.
        return (!isComplete() && getDaysCount() >= REVIEW_TRIGGER_COUNT && Constants.IS_ITSLEARNINGINTAPP);
    }

    /**
     * Resets the streak to 1 dated now; used for gaps and for the later answers in the dialogs, so
     * the dialog comes back after another streak.
     */
    public static void restartRateApp(){
        if(isComplete() || !Constants.IS_ITSLEARNINGINTAPP){
            return;
        }

        saveDaysCount(1);
        saveCurrentDate();

    }

    /**
     * Seeds a new streak at 1 dated now; a no-op once complete or with the flag off.
     */
    public static void startRateApp(){
        if(isComplete() || !Constants.IS_ITSLEARNINGINTAPP){
            return;
        }

        saveDaysCount(1);
        saveCurrentDate();
    }

    /**
     * Saves days count
     */
    public static void saveDaysCount(int daysCount){
        getPrefs().edit().putInt(PREF_DAYS_COUNT, daysCount).apply();
    }

    /**
     * Saves current date
     */
    private static void saveCurrentDate(){
        // Stored as an ISO string, which trigger() turns back into a DateTime through its Object
        // constructor.
        getPrefs().edit().putString(PREF_DATE, DateTime.now().toString()).apply();
    }

    /**
     * Return whether rating completed
     * @return True if rating completed
     */
    public static boolean isComplete() {
        return getPrefs().getBoolean(PREF_IS_COMPLETE, false);
    }

    /**
     * Marks rating as complete
     */
    private static void completeRateApp() {
        getPrefs().edit().putBoolean(PREF_IS_COMPLETE, true).apply();
    }

    /**
     * Return last date
     * @return last date
     */
    public static String getDate() {
        return getPrefs().getString(PREF_DATE, null);
    }

    public static int getDaysCount() {
        return getPrefs().getInt(PREF_DAYS_COUNT, 0);
    }

    /**
     * Removes the saved date and days count of the rate app feature
     */
    public static void clear() {
        // Keeps the completion flag, so a finished rating stays finished after clear().
        if(Constants.IS_ITSLEARNINGINTAPP) {
            getPrefs().edit()
                    .remove(PREF_DATE)
                    .remove(PREF_DAYS_COUNT)
                    .apply();
        }
    }

    /**
     * Return shared preferences
     * @return Shared preferences for rate app feature
     */
    private static SharedPreferences getPrefs(){
        return PreferencesController.getInstance().getSystemPrefs();
    }

    /**
     * A method for displaying RateApp dialog
     */
    public static void showRateAppDialog(final Activity activity) {

        String ratingExplanation = activity.getString(R.string.rate_app_middle);

        // Three list items in order: positive, middle, negative. The positive and middle ones open
        // a follow-up dialog whose own three items complete the rating or restart the streak.
        RateApp.createMessageDialog(activity, activity.getString(R.string.rate_app_top) + "\n\n" + ratingExplanation, activity.getString(R.string.rate_app_positive),
                activity.getString(R.string.rate_app_middle_button), activity.getString(R.string.rate_app_negative_button),new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // which is the list index given by createMessageDialog's button order, not
                        // a DialogInterface BUTTON constant.
                        if (which == 0) {
                            createMessageDialog(activity, activity.getString(R.string.rate_app_positive_explained), activity.getString(R.string.rate_app_positive_explained_positive),
                                    activity.getString(R.string.rate_app_ok), activity.getString(R.string.rate_app_negative), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            if (which == 0) {
                                                final String appPackageName = activity.getPackageName(); // getPackageName() from Context or Activity object
                                                try {
                                                    // The market: scheme needs a store app; when no
                                                    // activity handles it, the web listing is opened
                                                    // instead.
                                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                                } catch (android.content.ActivityNotFoundException anfe) {
                                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                                    Log.appStackTrace(anfe);
                                                }
                                                completeRateApp();
                                            }
                                            if (which == 1) {
                                                completeRateApp();
                                            }
                                            if (which == 2) {
                                                // The later answer restarts the streak instead of
                                                // completing, so the prompt returns.
                                                RateApp.restartRateApp();
                                            }
                                        }
                                    }
                            ).show();
                        }

                        if (which == 1) {
                            createMessageDialog(activity, activity.getString(R.string.rate_app_middle_explained), activity.getString(R.string.rate_app_middle_explained_positive),
                                    activity.getString(R.string.rate_app_middle_explained_negative), activity.getString(R.string.rate_app_negative), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            if (which == 0) {
                                                // The application context is passed, so
                                                // openIdeasPortal must add FLAG_ACTIVITY_NEW_TASK.
                                                openIdeasPortal(activity.getApplicationContext());
                                                completeRateApp();
                                            }
                                            if (which == 1) {
                                                completeRateApp();
                                            }
                                            if (which == 2) {
                                                RateApp.restartRateApp();
                                            }
                                        }
                                    }
                            ).show();
                        }
                        if (which == 2) {
                            // The negative answer marks rating complete, so it is not asked again.
                            completeRateApp();
                        }
                    }
                }).show();
    }

    /**
     * Builds & returns Dialog
     */
    public static Dialog createMessageDialog(final Context context,
                                             String message,
                                             String positiveButtonText,
                                             String neutralButtonText,
                                             String negativeButtonText,
                                             final DialogInterface.OnClickListener onClickListener) {

        // This order fixes the indices: 0 positive, 1 neutral, 2 negative.
        CharSequence[] buttons = new CharSequence[]{positiveButtonText, neutralButtonText, negativeButtonText};

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Creates Title Programmatically
        TextView title = new TextView(context);
        title.setText(message);
        // Padding is in pixels and text size in scaled pixels.
        title.setPadding(20, 50, 30, 20);
        title.setTextSize(20);
        title.setGravity(Gravity.CENTER);

        builder.setCustomTitle(title); // sets View as Title
        builder.setItems(buttons, onClickListener);

        // Returned unshown; callers call show().
        return builder.create();
    }


    /**
     * Opens the ideas portal in a browser
     */
    public static void openIdeasPortal(Context context){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://ideas.example/"));
        // Tagging the intent with the package name lets a browser reuse one window for this app's
        // links.
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
        // Needed because this may be called with a non-Activity context, as showRateAppDialog
        // does.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // Logged only after the browser launch succeeds; if startActivity throws, no event is
        // sent.
        BaseActivity.sendActionEventAnalytics("Go-to-ideas.example");
    }

}
