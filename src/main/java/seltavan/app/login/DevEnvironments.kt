package seltavan.app.login

import com.model.devEnvironmentsList

/**
 * Helpful class for getting properties or list of environments
 */
class DevEnvironments {
    companion object {
        /**
         * Gets a matching environment by title
         *
         * @param title to match with
         * @return matching environment object
         */
        fun getEnvironmentByTitle(title: String): DevEnvironmentModel {
            // single throws when no environment or more than one has this title, so titles must be
            // unique and the title should come from getTitles.
            return devEnvironmentsList.single { it.title == title }
        }

        /**
         * Gets the titles of all environments
         *
         * @return array of environment titles
         */
        fun getTitles(): Array<String> {
            return devEnvironmentsList.map {
                it.title
            }.toTypedArray()
        }

        /**
         * Get if the current base site url matches one of the set environment base site urls
         *
         * @returns if recognized environment
         */
        fun isSetToEnvironmentUrl(baseSiteUrl: String): Boolean {
            return devEnvironmentsList.any {
                // Exact, case-sensitive string match, so a trailing slash or different casing in
                // baseSiteUrl counts as unrecognized.
                it.url == baseSiteUrl
            }
        }
    }
}
