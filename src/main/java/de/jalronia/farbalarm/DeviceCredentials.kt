package de.jalronia.farbalarm

/**
 * Value class: equality and the generated toString cover both the ID and the token.
 */
data class DeviceCredentials(
    val deviceId: String,
    val deviceToken: String,
)
