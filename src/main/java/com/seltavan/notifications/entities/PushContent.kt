/*
 * Gson-mapped push payload of seven nullable string fields. Each field has a non-null getter that
 * returns an empty string when the JSON omits the key or sends null, so callers never null-check.
 */
package com.seltavan.notifications.entities

import com.google.gson.annotations.SerializedName
import seltavan.app.model.jsonclasses.BaseJsonClass

data class PushContent(
    @SerializedName("Title") private val _title: String?,
    @SerializedName("Text") private val _text: String?,
    @SerializedName("BadgeCount") private val _badgeCount: String?,
    @SerializedName("PushMessageType") private val _pushMessageType: String?,
    @SerializedName("SourceId") private val _sourceId: String?,
    @SerializedName("LocalizedKey") private val _localizedKey: String?,
    @SerializedName("LocalizedArgs") private val _localizedArgs: String?
) : BaseJsonClass() {
    val title: String
        get() = _title ?: ""
    val text: String
        get() = _text ?: ""
    /**
     * The badge count arrives as text, so callers must parse it themselves and handle the
     * empty-string case.
     */
    val badgeCount: String
        get() = _badgeCount ?: ""
    val pushMessageType: String
        get() = _pushMessageType ?: ""
    val sourceId: String
        get() = _sourceId ?: ""
    val localizedKey: String
        get() = _localizedKey ?: ""
    /**
     * The localized arguments stay one raw string, not a list.
     */
    val localizedArgs: String
        get() = _localizedArgs ?: ""

}
