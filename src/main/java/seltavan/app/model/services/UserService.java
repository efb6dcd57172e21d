/*
 * Retrofit declarations whose calls each return an RxJava Observable that makes the request when
 * subscribed to; all but the picture upload are GETs without parameters.
 */
package seltavan.app.model.services;

import io.reactivex.Observable;

import seltavan.app.model.jsonclasses.EntityListOfSiteLink;
import seltavan.app.model.jsonclasses.Feature;
import seltavan.app.model.jsonclasses.PersonProfile;

import okhttp3.MultipartBody;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * The signed-in person: profile, features, site links and profile picture.
 */
public interface UserService {

    @GET("restapi/personal/person/v1")
    Observable<PersonProfile> getPersonData();

    @GET("restapi/personal/person/features/v1")
    Observable<Feature> getFeatures();

    @GET("restapi/personal/person/sitelinks/v1")
    Observable<EntityListOfSiteLink> getSiteLinks();

    /**
     * Sent as a multipart request; the caller builds the part, with its field name and content
     * type.
     */
    @Multipart
    @POST("restapi/personal/person/profilepicture/v1")
    Observable<String> sendProfilePicture(@Part MultipartBody.Part file);
}
