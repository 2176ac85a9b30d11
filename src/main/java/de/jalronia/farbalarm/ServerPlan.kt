package de.jalronia.farbalarm

data class ServerPlan(
    val targetDeviceId: String,
    val revision: Int,
    val updatedAt: Long,
    val alarms: List<AlarmData>,
)
