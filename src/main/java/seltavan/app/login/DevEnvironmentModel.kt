package seltavan.app.login

/**
 * Data class containing information about an development environment
 */
data class DevEnvironmentModel(val title: String, val gcmSenderId: String, val clientId: String, val url: String)
