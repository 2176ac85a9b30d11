package de.jalronia.farbalarm

/**
 * Data class: equality and the generated toString cover both the ID and the token.
 */
data class DeviceCredentials(
    val deviceId: String,
    val deviceToken: String,
)
