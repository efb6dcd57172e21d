/*
 * Keeps an application Context in a static field so connectivity can be checked without passing a
 * Context around. hasInternet returns false until setApplicationContext has been called, and after
 * that it defers to Utility.isNetworkAvailable.
 */
package seltavan.app.common

import android.annotation.SuppressLint
import android.content.Context
import seltavan.app.utility.Utility

class NetworkConnectivityProvider {
    companion object {
        @SuppressLint("StaticFieldLeak")
        private var context: Context? = null

        fun setApplicationContext(applicationContext: Context) {
            context = applicationContext
        }

        fun hasInternet(): Boolean {
            return when {
                context == null -> false
                else -> Utility.isNetworkAvailable(context!!)
            }
        }
    }
}
