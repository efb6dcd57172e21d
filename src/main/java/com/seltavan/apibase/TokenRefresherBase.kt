/*
 * Base for token refreshers, whose refresh calls all pass through one processor that invokes the
 * subclass's refreshToken.
 */
package com.seltavan.apibase

abstract class TokenRefresherBase {

    protected val processor = TokenRefresherRequestsProcessor { request: String -> refreshToken(request) }

    protected abstract suspend fun refreshToken(request: String): String
}
