/*
 * Value types for server replies: connections, pairing codes with expiry, plans with revision and
 * alarms, and save results.
 */
package de.jalronia.farbalarm

data class DeviceConnection(
    val deviceId: String,
    val name: String,
)

data class PairingCodeResult(
    val code: String,
    val expiresAt: Long,
)

data class ServerPlan(
    val targetDeviceId: String,
    val revision: Int,
    val updatedAt: Long,
    val alarms: List<AlarmData>,
)

data class SavePlanResult(
    val revision: Int,
    val updatedAt: Long,
)
