package seltavan.app.common;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Duration;
import org.joda.time.Hours;
import org.joda.time.Minutes;
import org.joda.time.format.DateTimeFormat;

import seltavan.app.R;

public class DateTimeUtils {

    private static DateTimeUtils ourInstance = new DateTimeUtils();

    public static DateTimeUtils getInstance() {
        return ourInstance;
    }

    /**
     * Returns the same eager instance as getInstance.
     */
    public static DateTimeUtils getOurInstance() {
        return ourInstance;
    }

    private DateTimeUtils() {
    }

    /**
     * Find the relative time string between timePassed and now.
     *
     * @param context the context
     * @param timePassed the time to describe relative to the present moment
     * @return the relative time string
     */
    public static String getRelativeTimeString(Context context, DateTime timePassed) {
        String relativeChronologyString = "";

        DateTime currentDate = DateTime.now();
        DateTime moment;

        // Compare the dates at the start of their days to count whole days
        DateTime currentDateWithoutTime = currentDate.toLocalDate().toDateTimeAtStartOfDay();
        // Both moments are moved to the start of their day so whole calendar days are counted.
        // 23:59 yesterday against 00:01 today counts as 1.
        DateTime momentWithoutTime = timePassed.toLocalDate().toDateTimeAtStartOfDay();

        int periodDiff = Days.daysBetween(currentDateWithoutTime, momentWithoutTime).getDays();

        // Because of Math.abs, a moment N days ahead takes the same branch as one N days behind.
        int daysDifference = Math.abs(periodDiff);

        if (daysDifference < 1) {
            moment = currentDate;

            // minutesBetween truncates to whole minutes, so 59 seconds gives 0 and the
            // less-than-one-minute text.
            int minutesAgo = Math.abs(Minutes.minutesBetween(moment, timePassed).getMinutes());

            // If less than an hour
            if (minutesAgo < 60) {

                if (minutesAgo < 1) {
                    relativeChronologyString = context.getString(R.string.less_than_one_minute);
                } else if (minutesAgo == 1) {
                    relativeChronologyString = context.getString(R.string
                            .time_format_minutes_less_than_hour_singular);
                } else {
                    relativeChronologyString = context.getString(R.string
                            .time_format_minutes_less_than_hour_plural, minutesAgo);
                }

            } else {
                // This is reached only for 60 minutes or more on the same calendar day, so
                // hoursAgo is normally 1 to 23.
                int hoursAgo = Math.abs(Hours.hoursBetween(moment,
                        timePassed).getHours());

                // If less than a day
                if (hoursAgo < 24) {

                    if (hoursAgo == 1) {
                        relativeChronologyString = context.getString(R.string
                                .time_format_hour_ago_singular);
                    } else {
                        relativeChronologyString = context.getString(R.string
                                .time_format_hour_ago_plural, hoursAgo);
                    }
                }
            }
        }

        // If it is one day away, then we can say "yesterday"
        if (daysDifference == 1) {
            // The time of day is inserted into the yesterday text using the device time format.
            relativeChronologyString = context.getString(R.string
                    .time_format_yesterday, getEventStartTimeFormat(context,
                    timePassed));
        } else if (daysDifference > 1 && daysDifference <= 6) {
            // If it is less than a week away, then show the weekday and time
            relativeChronologyString = DateUtils.formatDateTime(context, timePassed.getMillis(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY);

        }

        // if everything else has failed, then use the date format d MMM yyyy, 4 Apr 2014
        if (relativeChronologyString.isEmpty()) {
            // This is reached for 7 or more days. The month abbreviation follows the default
            // locale.
            relativeChronologyString = timePassed.toString("d MMM yyyy");
        }

        return relativeChronologyString;
    }

    /**
     * Compose the time string for displaying the date for the specified start in end
     *
     * @param context   The application context
     * @param startDate The start date of the event, cannot be null
     * @param endDate   The end date of the event cannot be null
     * @return a formatted string which can be used for the date of a calendar view
     * detail, cannot return null
     */
    public static String getTimeStringForStartAndEndDate(Context context, DateTime startDate,
                                                         DateTime endDate) {
        String startDateString;
        // If the event started before today and ends after today, it is ongoing
        if (DateTimeUtils.isLessThanToday(startDate) && DateTimeUtils
                .isGreaterThanToday(endDate)) {
            startDateString = context.getString(R.string.calendar_view_event_detail_is_ongoing);
        } else {
            // If start and end are on the same day
            if (startDate.getYear() == endDate.getYear() && startDate.getDayOfYear() == endDate
                    .getDayOfYear()) {
                // Format to return start time of event - end time of event
                startDateString = getEventStartTimeFormat(context, startDate) + " - " +
                        DateTimeUtils.getEventStartTimeFormat(context, endDate);
            } else {
                // if the start date is in the future
                if (startDate.isAfterNow()) {
                    // The start and end fall on different days and the start is still ahead.
                    startDateString = context.getString(R
                            .string.calendar_view_event_detail_date_starts_from, DateTimeUtils
                            .getEventStartTimeFormat(context, startDate));
                } else {
                    // Now until the end date
                    startDateString = context.getString(R.string
                            .calendar_view_event_detail_date_from_now_until, DateTimeUtils
                            .getEventStartTimeFormat(context, endDate));
                }
            }
        }
        return startDateString;
    }

    /**
     * Check if moment is on a later calendar day than today
     *
     * @param timePassed the moment that should be checked
     * @return true if the calendar date is later than today, false otherwise
     */
    public static boolean isGreaterThanToday(DateTime timePassed) {
        return timePassed.toLocalDate().isAfter(DateTime.now().toLocalDate());
    }

    /**
     * Check if moment is on an earlier calendar day than today
     *
     * @param dateTimePassed the moment that should be checked
     * @return true if the calendar date is earlier than today, false otherwise
     */
    public static boolean isLessThanToday(DateTime dateTimePassed) {
        return dateTimePassed.toLocalDate().isBefore(DateTime.now().toLocalDate());
    }

    /**
     * Format the event start time for the date
     *
     * @param context   the context
     * @param startDate the start date of the event
     * @return the formatted string representing the start time of the event
     */
    public static String getEventStartTimeFormat(Context context, DateTime startDate) {
        // Only the time of day is shown, in 12- or 24-hour form according to the device setting.
        String deviceTimePrefs = DateFormat.getTimeFormat(context).format(startDate.toDate());
        return deviceTimePrefs;
    }


    /**
     * Format the stream bulletin
     *
     * @param context  the context
     * @param dateTime the date and time of the bulletin
     * @return the formatted bulletin date and time
     */

    public static String getCourseBulletinDateFormat(Context context, DateTime dateTime) {
        // This produces a numeric date with year plus the time, in the device locale.
        int dateUtilsFormat = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils
                .FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE;

        return DateUtils.formatDateTime(context, dateTime.getMillis(), dateUtilsFormat);
    }

    public static String getCalendarDetailViewDateFormatTitle(Context context, DateTime dateTime) {

        int dateUtilsFormat = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils
                .FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE;

        return DateUtils.formatDateTime(context, dateTime.getMillis(), dateUtilsFormat);
    }

    /**
     * If the date is in the future then it will display the date format. If the date is now or
     * in the past then it will display the relative time string.
     *
     * @param context  the content
     * @param dateTime the date and time of the bulletin
     * @return the formatted date or the relative time string
     */
    public static String getCourseBulletinRelativeTimeString(Context context, DateTime dateTime) {
        // If it is in the future ...
        if (dateTime.isAfter(DateTime.now())) {
            // ... return the formatted date
            return getCourseBulletinDateFormat(context, dateTime);
        } else {
            // ... if it is now or in the past, return the relative date string
            return getRelativeTimeString(context, dateTime);
        }
    }

    /**
     * Round a date/time to the nearest interval
     *
     * @param time to round
     * @param minutesRound interval to round to. must be a factor of 60
     */
    public static DateTime roundDateToMinutes(DateTime time, int minutesRound){
        // validate minutes round value
        if ( minutesRound < 1 || 60 % minutesRound != 0) {
            // The lower bound is checked first, so 0 is rejected before 60 % 0 could throw. A
            // value like 7 fails because 60 % 7 is 4.
            throw new IllegalArgumentException("minutes must be a factor of 60");
        }
        // Rounding is measured from the start of the hour, which is why the interval must divide
        // 60.
        DateTime time2 = time.hourOfDay().roundFloorCopy();
        Duration duration = new Duration(time2, time);
        long millis = duration.getMillis();
        // At 10:37 with 15, 37 / 15 = 2.47 rounds to 2, giving 10:30. At 10:53, 3.53 rounds to 4,
        // giving 11:00, which can roll into the next hour or day.
        return time2.plusMinutes(minutesRound * (int)Math.round(millis / 60000.0 / minutesRound));
    }

    /*
        Format the dates for instant messages
     */
    public static String getInstantMessageFormat(Context context, DateTime date) {
        String relativeTimeString;
        // As in getRelativeTimeString, whole calendar days are counted, so 23:00 yesterday
        // against 08:00 now gives 1. Future dates give negative values and fall through to the
        // medium date.
        int daysDifference =  Days.daysBetween(date.toLocalDate(), DateTime.now().toLocalDate()).getDays();
        // If today return "Today"
        if (daysDifference == 0) {
            relativeTimeString = context.getString(R.string.instant_message_today);
        } else if (daysDifference == 1) {
            // If yesterday return "Yesterday"
            relativeTimeString = context.getString(R.string.instant_message_yesterday);
        } else {
            // If within the last week return the day of the week
            if (daysDifference > 1 && daysDifference <= 6) {
                // Returns the day of the week ex: "Monday"
                relativeTimeString = DateTimeFormat.forPattern("EEEE").print(date);
            } else {
                // Default behaviour is to display the medium-style date
                relativeTimeString = date.toString(DateTimeFormat.patternForStyle("M-", Locale.getDefault()));
            }
        }

        return relativeTimeString;
    }
}
