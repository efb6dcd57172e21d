/*
 * Declares Retrofit endpoints for calendar data: paged event lists, single event details, and
 * plain-text feeds fetched from a full URL, which CalUtility.getLink builds from the person
 * profile.
 */
package seltavan.app.model.services;

import io.reactivex.Observable;

import seltavan.app.model.PersonManager;
import seltavan.app.model.jsonclasses.CalendarEventDetails;
import seltavan.app.model.jsonclasses.Events;

import org.joda.time.LocalDateTime;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface CalendarService {

    @GET("restapi/personal/calendar/events/v1")
    Observable<Events> getMultipleEvents(@Query("fromDate") LocalDateTime fromDate,
                                         @Query("PageIndex") int pageIndex,
                                         @Query("PageSize") int pageSize);

    @GET("restapi/personal/calendar/events/{eventId}/v1")
    Observable<CalendarEventDetails> getSingleEventDetails(@Path("eventId") int eventId);

    @GET
    @Headers("Accept: Text/plain")
    Observable<String> getCalendarEvents(@Url String url);

    @GET
    @Headers("Accept: Text/plain")
    Observable<String> getCalendarEventsCall(@Url String url);

    /**
     * Utility methods
     */
    class CalUtility {
        public static String getLink() {
            String calUrl = "";
            if (PersonManager.getPersonProfile() != null
                    && PersonManager.getPersonProfile().getiCalFavoriteOnlyUrl() != null)
                calUrl = PersonManager.getPersonProfile().getiCalFavoriteOnlyUrl()
                        .replaceAll("webcal://", "https://");
            return calUrl;
        }
    }
}
