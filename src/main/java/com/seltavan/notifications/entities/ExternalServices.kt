/*
 * Gson-mapped response whose single nullable field is read through a getter that returns an empty
 * string for null.
 */
package com.seltavan.notifications.entities

import com.google.gson.annotations.SerializedName
import seltavan.app.model.jsonclasses.BaseJsonClass

data class ExternalServices(@SerializedName("PushMessageContent") private val _pushMessageContent: String?) : BaseJsonClass() {
    val pushMessageContent: String
        get() = _pushMessageContent ?: ""
}
