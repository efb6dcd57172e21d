/*
 * Declares Retrofit endpoints for notifications: paged listing, marking as seen or read, unseen
 * and unread counts, and registering a device for push.
 */
package seltavan.app.model.services;

import io.reactivex.Observable;

import seltavan.app.model.jsonclasses.NotificationList;
import seltavan.app.model.jsonclasses.SetNotificationAsRead;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface NotificationService {

    @GET("restapi/personal/notifications/v2")
    Observable<NotificationList> getNotifications(@Query("PageIndex") int pageIndex, @Query("PageSize") int pageSize);

    /**
     * Wrapping the result in Response lets the caller check the HTTP status as well as the body.
     */
    @PUT("restapi/personal/notifications/seenmark/all/v1")
    Observable<Response<String>> markAllNotificationsAsSeen();

    /**
     * Both counts arrive as raw String bodies, which the caller must parse.
     */
    @GET("restapi/personal/notifications/unseen/count/v1")
    Observable<String> retrieveCountOfUnseenNotifications();

    @GET("restapi/personal/notifications/unread/count/v1")
    Observable<String> retrieveCountOfUnreadNotifications();

    @PUT("restapi/personal/notifications/v1")
    Observable<NotificationList> updateNotificationsMessageAsRead(@Body SetNotificationAsRead[] setNotificationAsReadArray);

    /**
     * Sent as a form-encoded body; IsEnabled is a String, so the caller passes the flag as text.
     */
    @FormUrlEncoded
    @POST("restapi/personal/person/push/v1")
    Observable<String> makeRequestForUnregisterOrRegister(@Field("DeviceId") String deviceId,
                                                   @Field("PushProvider") String pushProvider, @Field("IsEnabled") String isEnabled);
}
