package de.jalronia.farbalarm

data class DeviceConnection(
    val deviceId: String,
    val name: String,
)
