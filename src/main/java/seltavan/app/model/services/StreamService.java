/*
 * Declares Retrofit endpoints for the news stream and for light bulletin comments: paging stream
 * items, posting, listing, editing and deleting comments, and updating a bulletin's comment
 * subscription.
 */
package seltavan.app.model.services;

import io.reactivex.Observable;

import seltavan.app.model.jsonclasses.Comment;
import seltavan.app.model.jsonclasses.EntityListOfStreamItemV2;
import seltavan.app.model.jsonclasses.LightBulletinCommentUpdateV1;
import seltavan.app.model.jsonclasses.LightBulletinSubscriptionUpdateV1;
import seltavan.app.model.jsonclasses.ListOfComment;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface StreamService {

    /**
     * showAll fills the showLightBulletins query flag.
     */
    @GET("restapi/personal/notifications/stream/v2")
    Observable<EntityListOfStreamItemV2> getStreamItems(@Query("showLightBulletins") boolean showAll,
                                        @Query("PageIndex") int pageIndex,
                                        @Query("PageSize") int pageSize);

    /**
     * The only form field has an empty name, so the encoded body is an equals sign followed by the
     * URL-encoded comment text.
     */
    @POST("restapi/personal/lightbulletins/{LightBulletinIdentifier}/comments/v1")
    @FormUrlEncoded
    Observable<Comment> postComment(@Path("LightBulletinIdentifier") long lightBulletinIdentifier,
                                    @Field("")String commentText);

    /**
     * Shares its path with getCommentsViaPages but sends FromId and UseNewerThan instead of a page
     * index. The bulletin id here is an int, not a long.
     */
    @GET("restapi/personal/lightbulletins/{LightBulletinIdentifier}/comments/v1")
    Observable<ListOfComment> getCommentsViaId(@Path("LightBulletinIdentifier") int lightBulletinIdentifier,
                                               @Query("FromId") long fromId,
                                               @Query("UseNewerThan") boolean useNewerThan,
                                               @Query("PageSize") int pageSize);

    @GET("restapi/personal/lightbulletins/{LightBulletinIdentifier}/comments/v1")
    Observable<ListOfComment> getCommentsViaPages(@Path("LightBulletinIdentifier") long lightBulletinIdentifier,
                                                  @Query("PageIndex") int pageIndex,
                                                  @Query("PageSize") int pageSize);

    /**
     * With Response<Void> any body is discarded, so the caller can judge success only from the
     * status code.
     */
    @PUT("restapi/personal/lightbulletins/comments/{commentId}/v2")
    Observable<Response<Void>> updateComment(@Path("commentId") long commentId, @Body LightBulletinCommentUpdateV1 updateComment);

    @DELETE("restapi/personal/lightbulletins/comments/{commentId}/v1")
    Observable<Response<Void>> deleteComment(@Path("commentId") long commentId);

    /**
     * The bulletin id goes in the path and the subscription change in the body, and the reply is
     * read as a String.
     */
    @PUT("restapi/personal/lightbulletins/{LightBulletinIdentifier}/comments/subscription/v1")
    Observable<String> updateNotificationsForComment(@Path("LightBulletinIdentifier") long lightBulletinIdentifier, @Body LightBulletinSubscriptionUpdateV1 lightBulletinSubscriptionUpdate);

}
