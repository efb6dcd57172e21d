/*
 * Wraps Countly event, view and handled-crash recording behind static calls that each add an
 * app_version entry to the segmentation. Public overloads turn vararg pairs or a single string
 * into a map and pass it to a private method, which builds the extended copy and calls the shared
 * Countly instance. Recording is skipped while isDebug is true. Exceptions thrown while recording
 * are printed instead of being passed back to the caller.
 */
package seltavan.app.common

import ly.count.android.sdk.Countly

class CountlyHelper {
    companion object {
        // Debug flag for testing. Disables reporting when true.
        private const val isDebug = false

        /**
         * Works on a copy, so the caller's map is left unchanged. A caller entry named app_version
         * is overwritten, so a map holding app_version as "1" ends up holding "3.12".
         */
        private fun extendWithAppVersion(data: Map<String, Any>): Map<String, Any> {
            val dataWithAppVersion = data.toMutableMap()
            dataWithAppVersion["app_version"] = "3.12"
            return dataWithAppVersion
        }

        /**
         * If params repeats a key, toMap keeps the last pair.
         */
        fun postEvent(name: String, vararg params: Pair<String, Any>) {
            postEvent(name, params.toMap())
        }

        private fun postEvent(event: String, data: Map<String, Any>) {
            try {
                if (!isDebug) {
                    Countly.sharedInstance().events().recordEvent(event, extendWithAppVersion(data))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun postView(name: String) {
            try {
                if (!isDebug) {
                    // Views carry no caller data, only the app_version entry.
                    Countly.sharedInstance().views().recordView(name, extendWithAppVersion(kotlin.collections.mapOf()))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun postCrash(e: Exception, vararg params: Pair<String, Any>) {
            postCrash(e, params.toMap())
        }

        /**
         * The string becomes the single segment "data".
         */
        fun postCrash(e: Exception, data: String) {
            postCrash(e, kotlin.collections.mapOf("data" to data))
        }

        private fun postCrash(e: Exception, segments: Map<String, Any>) {
            try {
                if (!isDebug) {
                    Countly.sharedInstance().crashes().recordHandledException(e, extendWithAppVersion(segments))
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        /**
         * An Exception argument resolves to the Exception overloads above; any other Throwable
         * comes here.
         */
        fun postCrash(throwable: Throwable, vararg params: Pair<String, Any>) {
            postCrash(throwable, params.toMap())
        }

        fun postCrash(throwable: Throwable) {
            postCrash(throwable, kotlin.collections.mapOf())
        }

        private fun postCrash(e: Throwable, segments: Map<String, Any>) {
            try {
                if (!isDebug) {
                    Countly.sharedInstance().crashes().recordHandledException(e, extendWithAppVersion(segments))
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }
}
