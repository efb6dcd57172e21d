/*
 * Declares Retrofit endpoints for courses and their light bulletins: course lists, participants,
 * features, resources and folders, tasks, calendar events, news streams and element links, plus
 * creating, editing, deleting and image uploads for bulletins. Every list call pages by index and
 * size, but query names are sent exactly as written, with "pageIndex" on some endpoints and
 * "PageIndex" on others. Course ids are int on some methods and long on others.
 */
package seltavan.app.model.services;

import io.reactivex.Observable;

import seltavan.app.model.jsonclasses.CourseFeature;
import seltavan.app.model.jsonclasses.CourseResources;
import seltavan.app.model.jsonclasses.EntityListOfElementLink;
import seltavan.app.model.jsonclasses.EntityListOfLightBulletins;
import seltavan.app.model.jsonclasses.EntityListOfStreamItemV2;
import seltavan.app.model.jsonclasses.FollowUpTasks;
import seltavan.app.model.jsonclasses.LightBulletin;
import seltavan.app.model.jsonclasses.LightBulletinAddInputDataV1;
import seltavan.app.model.jsonclasses.LightBulletinIdentifier;
import seltavan.app.model.jsonclasses.LightBulletinOutputImageData;
import seltavan.app.model.jsonclasses.LightBulletinUpdateInputDataV1;
import seltavan.app.model.jsonclasses.ListOfCalendarEvent;
import seltavan.app.model.jsonclasses.ListOfCourseParticipants;
import seltavan.app.model.jsonclasses.ListOfCourses;
import seltavan.app.model.jsonclasses.Tasks;

import okhttp3.MultipartBody;

import org.joda.time.DateTime;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CourseService {

    /**
     * Answers with an identifier for the new bulletin; image upload, fetch and deletion all
     * address a bulletin by an id in the path.
     */
    @POST("restapi/personal/courses/bulletins/v1")
    Observable<LightBulletinIdentifier> createLightBulletin(@Body LightBulletinAddInputDataV1 lightBulletinAddDataV1);

    @POST("restapi/personal/courses/bulletins/{bulletinId}/uploadimage/v1")
    @Multipart
    Observable<LightBulletinOutputImageData> uploadLightBulletinImageFile(@Path("bulletinId") Long bulletinId, @Part("filename") String filename,
                                                                          @Part MultipartBody.Part file);

    /**
     * onlyFavorites is an int sent as the "filter" query value, so the caller supplies a number,
     * not a boolean.
     */
    @GET("restapi/personal/courses/v2")
    Observable<ListOfCourses> getCoursesList(@Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize, @Query("filter") int onlyFavorites);

    @GET("restapi/personal/courses/{courseId}/participants/v1")
    Observable<ListOfCourseParticipants> getListOfParticipants(@Path("courseId") int courseId,
                                                               @Query("pageIndex") int pageIndex,
                                                               @Query("pageSize") int pageSize);

    @GET("restapi/personal/courses/{courseId}/bulletins/v1")
    Observable<EntityListOfLightBulletins> getCourseBulletins(@Path("courseId") long courseId,
                                                              @Query("timePeriod") int timePeriod,
                                                              @Query("pageIndex") int pageIndex,
                                                              @Query("pageSize") int pageSize);

    /**
     * showLightBulletins goes out as "true" or "false".
     */
    @GET("restapi/personal/courses/{courseId}/stream/v1")
    Observable<EntityListOfStreamItemV2> getCourseNewsStream(@Path("courseId") long courseId,
                                                             @Query("showLightBulletins") boolean showLightBulletins,
                                                             @Query("pageIndex") int pageIndex,
                                                             @Query("pageSize") int pageSize);

    @GET("restapi/personal/courses/{courseId}/resources/v1")
    Observable<CourseResources> getResources(@Path("courseId") long courseId,
                                             @Query("pageIndex") int pageIndex,
                                             @Query("pageSize") int pageSize);

    @GET("restapi/personal/courses/bulletins/{bulletinId}/v1")
    Observable<LightBulletin> getLightBulletin(@Path("bulletinId") long bulletinId);

    @GET("restapi/personal/courses/{courseId}/features/v2")
    Observable<CourseFeature> getCourseFeatures(@Path("courseId") int courseId);

    /**
     * Unlike getLightBulletin and deleteLightBulletin, the path carries no bulletin id, so
     * everything the server receives is in the body.
     */
    @PUT("restapi/personal/courses/bulletins/v1")
    Observable<String> updateLightBulletin(@Body LightBulletinUpdateInputDataV1 lightBulletinUpdateInputDataV1);

    /**
     * Tasks and follow-up tasks use separate endpoints and result types but page the same way.
     */
    @GET("restapi/personal/courses/{courseId}/tasks/v1")
    Observable<Tasks> getListOfCourseTasks(@Path("courseId") long courseId,
                                           @Query("PageIndex") int pageIndex,
                                           @Query("PageSize") int pageSize);

    @GET("restapi/personal/courses/{courseId}/followuptasks/v1")
    Observable<FollowUpTasks> getListOfCourseFollowupTasks(@Path("courseId") long courseId,
                                                           @Query("PageIndex") int pageIndex,
                                                           @Query("PageSize") int pageSize);

    /**
     * The elementId parameter fills the {bulletinId} path segment.
     */
    @GET("restapi/personal/courses/bulletins/{bulletinId}/elements/v1")
    Observable<EntityListOfElementLink> getLightBulletinElementLinks(@Path("bulletinId") long elementId,
                                                                     @Query("PageIndex") int pageIndex,
                                                                     @Query("PageSize") int pageSize);

    /**
     * A null id fails before sending, as with uploadLightBulletinImageFile.
     */
    @DELETE("restapi/personal/courses/bulletins/{bulletinId}/v1")
    Observable<String> deleteLightBulletin(@Path("bulletinId") Long lightBulletinId);

    /**
     * The new setting travels only as the allowComments query flag; this PUT has no body.
     */
    @PUT("restapi/personal/courses/bulletins/{bulletinId}/comments/v1")
    Observable<String> allowLightBulletinComments(@Path("bulletinId") Long lightBulletinId, @Query("allowComments") boolean allowComments);

    /**
     * Keyed by a notification id, although it sits under the courses path.
     */
    @GET("restapi/personal/courses/notifications/{notificationId}/elements/v1")
    Observable<EntityListOfElementLink> getNotificationElementLinks(@Path("notificationId") long notificationId,
            @Query("PageIndex") int pageIndex,
            @Query("PageSize") int pageSize);

    /**
     * fromDate and toDate are sent as query values; passing null for either leaves that parameter
     * out of the request.
     */
    @GET("restapi/personal/courses/{courseId}/calendarevents/v1")
    Observable<ListOfCalendarEvent> getCourseCalendarEvents(@Path("courseId") int courseId,
                                                            @Query("pageIndex") int pageIndex,
                                                            @Query("pageSize") int pageSize,
                                                            @Query("fromDate") DateTime startDate,
                                                            @Query("toDate") DateTime endDate);

    /**
     * Takes both a course id and a folder id in the path, pages like getResources and returns the
     * same CourseResources type.
     */
    @GET("restapi/personal/courses/{courseId}/folders/{folderId}/resources/v1")
    Observable<CourseResources> getCourseFolderResources(@Path("courseId") long courseId,
                                                         @Path("folderId") long folderId,
                                                         @Query("pageIndex") int pageIndex,
                                                         @Query("pageSize") int pageSize);
}
