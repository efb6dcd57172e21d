/*
 * Retrofit declarations for the signed-in person's personal messages: a paged list, one message,
 * marking one read, searching for recipients and sending. Each method returns an RxJava Observable
 * that makes its request when subscribed to.
 */
package seltavan.app.model.services;

import io.reactivex.Observable;

import seltavan.app.model.jsonclasses.MessageUpdateV1;
import seltavan.app.model.jsonclasses.PersonSimple;
import seltavan.app.model.jsonclasses.PersonalMessage;
import seltavan.app.model.jsonclasses.PersonalMessageList;
import seltavan.app.model.jsonclasses.PersonalMessagePreview;
import seltavan.app.model.jsonclasses.PersonalMessageToSend;

import java.util.ArrayList;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PersonalMessagesService {

    /**
     * pageIndex and pageSize go into the query string exactly as passed; nothing here checks their
     * range.
     */
    @GET("restapi/personal/messages/v1")
    Observable<PersonalMessageList> getListOfPersonalMessages(@Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    /**
     * messageId fills the {messageId} path segment; a PUT to the same URL is how a message is
     * marked read.
     */
    @GET("restapi/personal/messages/{messageId}/v1")
    Observable<PersonalMessage> getPersonalMessage(@Path("messageId") long messageId);

    /**
     * Answers with the preview of the updated message.
     */
    @PUT("restapi/personal/messages/{messageId}/v1")
    Observable<PersonalMessagePreview> setPersonalMessageAsRead(@Path("messageId") long messageId, @Body MessageUpdateV1 messageUpdate);

    /**
     * With encoded set, Retrofit sends the search text exactly as given, so callers must
     * percent-encode it first.
     */
    @GET("restapi/personal/messages/recipients/search/v1")
    Observable<ArrayList<PersonSimple>> searchPersonalMessageParticipants(@Query(value = "searchText", encoded = true) String searchText);

    /**
     * Posts the message as the request body to the same URL the list is read from; the response
     * body is handed back as a String.
     */
    @POST("restapi/personal/messages/v1")
    Observable<String> sendPersonalMessage(@Body PersonalMessageToSend personalMessageToSend);
}
