/*
 * Adapts the library Logger interface to the app's Log helper, sending debug, error and exception
 * calls to the matching app methods.
 */
package seltavan.app.pushnotifications

import com.seltavan.apibase.Logger
import seltavan.app.utility.Log

class ApiLogger : Logger {
    override fun debug(message: String) {
        Log.appDebug(message)
    }

    // The extra value is not logged
    override fun <T> debug(message: String, data: T) {
        Log.appDebug(message)
    }

    override fun error(message: String) {
        Log.appError(message)
    }

    /**
     * The fatal flag is ignored.
     */
    override fun error(e: Exception, fatal: Boolean) {
        Log.appStackTrace(e)
    }
}
