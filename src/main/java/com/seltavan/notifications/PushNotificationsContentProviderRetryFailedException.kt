/*
 * Thrown once retryCountLeft reaches zero, wrapping the last failure as its cause.
 */
package com.seltavan.notifications

class PushNotificationsContentProviderRetryFailedException(
    cause: Exception,
    val comment: String = ""
) : Exception(cause)
