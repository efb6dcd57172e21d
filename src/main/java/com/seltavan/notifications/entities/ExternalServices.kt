package com.seltavan.notifications.entities

import com.google.gson.annotations.SerializedName
import com.seltavan.apibase.entities.BaseJsonClass

/**
 * A missing or null PushMessageContent reads as an empty string.
 */
data class ExternalServices(@SerializedName("PushMessageContent") private val _pushMessageContent: String?) : BaseJsonClass() {
    val pushMessageContent: String
        get() = _pushMessageContent ?: ""
}
