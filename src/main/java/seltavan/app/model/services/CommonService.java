/*
 * Declares general Retrofit endpoints for the index page, the SSO URL lookup and the version
 * check, plus helpers that wrap a file or an input stream as a MultipartBody.Part for multipart
 * uploads.
 */
package seltavan.app.model.services;

import io.reactivex.Observable;

import seltavan.app.common.File;
import seltavan.app.model.jsonclasses.InputStreamRequestBody;
import seltavan.app.model.jsonclasses.Url;

import java.io.InputStream;
import java.net.URLConnection;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CommonService {

    /**
     * The leading slash resolves against the host root, so any path in the base URL is dropped.
     */
    @GET("/")
    Observable<String> getIndexPage();

    @GET("restapi/personal/sso/url/v1")
    Observable<Url> getSSOUrlFromUrl(@Query(value = "url", encoded = true) String url);

    @GET("restapi/nativeapp/versioncheck/{deviceVersionCode}/v1")
    Observable<String> isLatestVersion(@Path("deviceVersionCode") String deviceVersionCode,
                                       @Query("currentVersion") String currentVersion,
                                       @Query("operatingSystem") String operatingSystem);

    /**
     * Utility methods
     */
    class CommonUtility {

        public static MultipartBody.Part prepareFilePart(File file) {
            // For example, "photo.png" gives "image/png"; an unknown extension gives null, so the
            // part goes out with no Content-Type. getFileName() names the form field and getName()
            // is the file name sent.
            String contentType = URLConnection.guessContentTypeFromName(file.getName());
            RequestBody fileRequestBody = RequestBody.create(contentType == null ? null : MediaType.parse(contentType), file);
            return MultipartBody.Part.createFormData(file.getFileName(), file.getName(), fileRequestBody);
        }

        public static MultipartBody.Part prepareFilePartfromInputStream(String filename, InputStream inputStream) {
            // The stream is always labelled image/jpg whatever it holds, and filename serves as
            // both the field name and the file name.
            return MultipartBody.Part.createFormData(filename, filename, InputStreamRequestBody.create(MediaType.parse("image/jpg"), inputStream));
        }
    }

}
