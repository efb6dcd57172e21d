/*
 * Holds a token response that Gson parses from JSON keys into nullable private fields. The public
 * getters turn missing values into empty strings or zero, so callers never handle null.
 */
package com.seltavan.apibase.entities

import com.google.gson.annotations.SerializedName
import seltavan.app.model.jsonclasses.BaseJsonClass

data class AccessTokenRefresh(
    @SerializedName("access_token")
    private val _accessToken: String?,
    @SerializedName("refresh_token")
    private val _refreshToken: String?,
    @SerializedName("token_type")
    private val _token_type: String?,
    @SerializedName("expires_in")
    private val _expiresIn: Long?,
) : BaseJsonClass() {
    val accessToken: String
        get() = _accessToken ?: ""
    /**
     * A missing expires_in reads as 0, so it cannot be told apart from an explicit zero.
     */
    val expiresIn: Long
        get() = _expiresIn ?: 0L
    val refreshToken: String
        get() = _refreshToken ?: ""
    val tokenType: String
        get() = _token_type ?: ""
}
