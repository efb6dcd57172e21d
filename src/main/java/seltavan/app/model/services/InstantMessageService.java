/*
 * Declares Retrofit endpoints for instant messaging, grouped by HTTP verb: threads and their
 * messages, participants and recipient search, attachments, settings, permissions, person blocking
 * and push channel registration. Several thread-changing calls answer with the resulting
 * InstantMessageThread, while attachment upload returns GUID and string pairs for files put in
 * temporary storage.
 */
package seltavan.app.model.services;

import io.reactivex.Observable;

import seltavan.app.model.jsonclasses.EntityListOfInstantMessage;
import seltavan.app.model.jsonclasses.InstantMessage;
import seltavan.app.model.jsonclasses.InstantMessagePermissions;
import seltavan.app.model.jsonclasses.InstantMessageRecipient;
import seltavan.app.model.jsonclasses.InstantMessageSettings;
import seltavan.app.model.jsonclasses.InstantMessageThread;
import seltavan.app.model.jsonclasses.InstantMessageThreadList;
import seltavan.app.model.jsonclasses.InstantMessageThreadUpdateV1;
import seltavan.app.model.jsonclasses.InstantMessageToPatch;
import seltavan.app.model.jsonclasses.InstantMessageToSendV2;
import seltavan.app.model.jsonclasses.TupleOfGuidAndString;

import java.util.ArrayList;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface InstantMessageService {

    /**
     * Instant messages DELETE
     */

    @DELETE("restapi/personal/instantmessages/{deleteInstantMessage}/v1")
    Observable<InstantMessage> deleteInstantMessage(@Path("deleteInstantMessage") long instantMessageId);

    @HTTP(method = "DELETE", path = "restapi/personal/instantmessages/messagethreads/{threadId}/participants/v1", hasBody = true)
    Observable<InstantMessageThread> deleteThreadParticipants(@Path("threadId") Long instantMessageThreadId,
                                                              @Body InstantMessageThreadUpdateV1 instantMessageThreadUpdateV1);

    /**
     * Instant messages GET
     */

    @GET("restapi/personal/instantmessages/settings/{version}")
    Observable<InstantMessageSettings> getInstantMessageSettings(@Path("version") String version);

    /**
     * maxMessages is an int here, but it is a long in getInstantMessageThreads and a Long in
     * getInstantMessagesForThread.
     */
    @GET("restapi/personal/instantmessages/messagethreads/{threadId}/v2")
    Observable<InstantMessageThread> getInstantMessageThread(@Path("threadId") Long threadId,
                                                             @Query("maxMessages") int maxMessages);

    @GET("restapi/personal/instantmessages/permissions/v1")
    Observable<InstantMessagePermissions> getInstantMessageThreadPermissions();

    /**
     * Pages with threadPage and maxThreadCount rather than the pageIndex and pageSize names used
     * elsewhere.
     */
    @GET("restapi/personal/instantmessages/messagethreads/v2")
    Observable<InstantMessageThreadList> getInstantMessageThreads(@Query("maxThreadCount") int maxThreadCount,
                                                                  @Query("threadPage") int threadPage,
                                                                  @Query("maxMessages") long maxMessages);

    /**
     * Each bound is a boxed Long, so a null bound omits that query parameter and either or both
     * may be left out; a null threadId still fails as a path value.
     */
    @GET("restapi/personal/instantmessages/messagethreads/{threadId}/v1")
    Observable<EntityListOfInstantMessage> getInstantMessagesForThread(@Path("threadId") Long threadId,
                                                                       @Query("maxMessages") Long maxMessages,
                                                                       @Query("upperBoundInstantMessageId") Long upperBoundInstantMessageId,
                                                                       @Query("lowerBoundInstantMessageId") Long lowerBoundInstantMessageId);

    /**
     * A POST is used so that the list of ids can travel in the request body; the parameter named
     * instantMessageThreadId is a list of Long values.
     */
    @POST("restapi/personal/instantmessages/recipients/persons/v1")
    Observable<ArrayList<InstantMessageRecipient>> getsRecipientPersons(@Body ArrayList<Long> instantMessageThreadId);

    /**
     * unregister is a String query value, so the caller passes the flag as text; channelId is
     * placed in the path and URL-encoded.
     */
    @POST("restapi/personal/instantmessages/communicationchannel/{channelId}/v1")
    Observable<String> registerOrUnregisterCommunicationChannel(@Path("channelId") String channelId, @Query("unregister") String unregister);

    /**
     * A null thread id leaves that query parameter out, so only the search text is sent. The
     * caller sends the text URL-encoded already.
     */
    @GET("restapi/personal/instantmessages/recipients/search/v1")
    Observable<ArrayList<InstantMessageRecipient>> searchInstantMessageParticipants(@Query(value = "searchText", encoded = true) String searchText,
                                                                                    @Query("instantMessageThreadId") Long instantMessageThreadId);

    /**
     * Instant messages PATCH
     */

    @PATCH("restapi/personal/instantmessages/v1")
    Observable<InstantMessage> updateInstantMessageText(@Body InstantMessageToPatch instantMessageToPatch);

    /**
     * Instant messages POST
     */

    @POST("restapi/personal/instantmessages/v2")
    Observable<InstantMessageThread> updateOrCreateInstantMessageThread(@Body InstantMessageToSendV2 instantMessageToSendV1);

    @Multipart
    @POST("restapi/personal/instantmessages/attachment/v1")
    Observable<ArrayList<TupleOfGuidAndString>> uploadFileToInstantMessageTemporaryStorage(@Part("filename") String instantMessageUId,
                                                                                           @Part MultipartBody.Part instantMessageAttachment);

    /**
     * Instant messages PUT
     */

    @PUT("restapi/personal/instantmessages/messagethreads/{threadId}/toggleEnableDisableReplies/v1")
    Observable<InstantMessageThread> toggleEnableDisableReplies(@Path("threadId") long instantMessageThreadId,
                                                                @Body InstantMessageThreadUpdateV1 instantMessageThreadUpdateV1);

    /**
     * Takes an int person id, the only int id in this interface, and reads the reply body as a
     * Boolean.
     */
    @PUT("restapi/personal/instantmessages/togglepersonblock/{personId}/v1")
    Observable<Boolean> togglePersonBlock(@Path("personId") int instantMessagePersonId);

    @PUT("restapi/personal/instantmessages/togglemessagestar/{instantMessageId}/v1")
    Observable<InstantMessage> toggleStarInstantMessage(@Path("instantMessageId") long instantMessageId);

    /**
     * Shares its path with getInstantMessagesForThread; only the PUT verb and the body set the two
     * apart.
     */
    @PUT("restapi/personal/instantmessages/messagethreads/{threadId}/v1")
    Observable<InstantMessageThread> updateInstantMessageThread(@Path("threadId") long instantMessageThreadId,
                                                                @Body InstantMessageThreadUpdateV1 instantMessageThreadUpdateV1);

    /**
     * Both ids are boxed Longs in the path, so neither may be null, and the reply is read as a
     * plain String.
     */
    @PUT("restapi/personal/instantmessages/messagethreads/{threadId}/updatelastread/{messageId}/v1")
    Observable<String> updateMessageAsLastRead(@Path("threadId") Long threadId, @Path("messageId") Long messageId);

}
