/*
 * Thrown when a non-404 failure happens again after the cache-bypassing call, wrapping the error.
 */
package com.seltavan.notifications

class PushNotificationsContentProviderRefreshFailedException(
    cause: Exception,
    val comment: String = ""
) : Exception(cause)
