/*
 * Fetches the push content for one notification. It gets a base URL and an access token from the
 * push auth API, reusing cached values unless a refresh is requested, then asks a service built
 * from both for the content. Failures are retried by recursion: a 404 reuses the caches and spends
 * one retry, while any other error makes one extra call that bypasses the caches.
 */
package com.seltavan.notifications

import com.bumptech.glide.load.engine.q
import com.seltavan.notifications.entities.PushContent
import seltavan.app.pushnotifications.LegacyPushNotificationApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.g0_2
import kotlinx.coroutines.withContext
import retrofit2.HttpException

class PushNotificationsContentProvider(
    private val serviceFactory: q<PushContentService>,
    legacyApi: LegacyPushNotificationApi
) {
    private val api: PushAuthApi = legacyApi

    private val accessTokenCache = CachedValue<String>()
    private val baseUrlCache = CachedValue<String>()

    suspend fun getNotificationContent(
        customerId: String,
        notificationId: String,
        refresh: Boolean,
        retryCountLeft: Int
    ): PushContent = withContext(g0_2.b) {
        // This lookup runs outside the try block, so a failure fetching the base URL reaches the
        // caller directly, with no retry or wrapping.
        val baseUrl = withContext(g0_2.a) {
            if (baseUrlCache.value != null && !refresh)
                baseUrlCache.value!!
            else {
                baseUrlCache.initializeAndGet {
                    api.getBaseUrl(customerId)
                }
            }
        }

        try {
            val tokenValue = withContext(g0_2.a) {
                if (accessTokenCache.value != null && !refresh)
                    accessTokenCache.value!!

                else
                    accessTokenCache.initializeAndGet {
                        api.getAccessToken(customerId)
                    }
            }

            (serviceFactory.d(baseUrl, customerId, tokenValue) as PushContentService)
                .getContent(notificationId)

        } catch (exception: Exception) {
            // For example, with retryCountLeft 2 and a 404 every time, the calls run with 2, 1 and
            // 0, and the third throws RetryFailed.
            if (retryCountLeft > 0) {
                if (exception is HttpException && exception.code() == 404) {
                    delay(1000)
                    // Passing refresh as false keeps reusing the cached token and base URL.
                    getNotificationContent(
                        customerId,
                        notificationId,
                        false,
                        retryCountLeft - 1
                    )
                } else
                    // other failures: retry once, bypassing the cached token and base url
                    if (refresh) {
                        // A failure that happens while already refreshing ends the chain here.
                        throw PushNotificationsContentProviderRefreshFailedException(
                            exception
                        )
                    } else {
                        delay(1000)
                        // retryCountLeft is kept as is, and refresh being true stops this path
                        // from repeating.
                        getNotificationContent(customerId, notificationId, true, retryCountLeft)
                    }
            } else {
                throw PushNotificationsContentProviderRetryFailedException(exception)
            }
        }
    }
}
