package seltavan.app.model.services;

import io.reactivex.Observable;

import seltavan.app.model.jsonclasses.AccessTokenRefresh;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The OAuth2 token endpoint of the site. Each grant posts the client id, the grant type and the
 * grant's own fields as a form, and gets new access and refresh tokens back.
 */
public interface AuthService {

    /**
     * Synchronous, so the authenticator can run it on OkHttp's thread.
     */
    @FormUrlEncoded
    @POST("restapi/oauth2/token/v1")
    Call<AccessTokenRefresh> getTokensWithRefreshToken(@Field("client_id") String clientId,
                                                       @Field("grant_type") String grantType,
                                                       @Field("refresh_token") String refreshToken);

    @FormUrlEncoded
    @POST("restapi/oauth2/token/v1")
    Observable<AccessTokenRefresh> getTokensWithExternalAuthCode(@Field("client_id") String clientId,
                                                                 @Field("grant_type") String grantType,
                                                                 @Field("code") String code);

    @FormUrlEncoded
    @POST("restapi/oauth2/token/v1")
    Observable<AccessTokenRefresh> getTokensWithUserPass(@Field("client_id") String clientId,
                                                         @Field("grant_type") String grantType,
                                                         @Field("username") String username,
                                                         @Field("password") String password);
}
