package de.jalronia.farbalarm

/**
 * expiresAt is the server's Unix time in seconds.
 */
data class PairingCodeResult(
    val code: String,
    val expiresAt: Long,
)
