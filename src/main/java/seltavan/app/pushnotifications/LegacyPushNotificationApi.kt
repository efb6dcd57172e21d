/*
 * Implements PushAuthApi with Retrofit services created from the shared auth client. One service
 * fetches an access token and the other reads the push base URL from an external-services
 * response.
 */
package seltavan.app.pushnotifications

import authservices.AccessTokenService
import authservices.ExternalServicesApi
import com.seltavan.notifications.PushAuthApi
import seltavan.app.model.retrofit.RetrofitSingleton

class LegacyPushNotificationApi : PushAuthApi {
    override suspend fun getAccessToken(taskId: String?): String {
        val accessTokenService =
            RetrofitSingleton.getAuth().create(AccessTokenService::class.java)

        // Removes every double-quote character from the returned token, so "abc" becomes abc.
        return accessTokenService.getAccessToken().replace("\"", "")
    }

    override suspend fun getBaseUrl(taskId: String?): String {
        val externalServicesApiClient =
            RetrofitSingleton.getAuth().create(ExternalServicesApi::class.java)

        val externalServices = externalServicesApiClient.getExternalServices()
        // This is an empty string when the response has no PushMessageContent.
        return externalServices.pushMessageContent
    }
}
