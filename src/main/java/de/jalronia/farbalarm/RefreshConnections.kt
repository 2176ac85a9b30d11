package de.jalronia.farbalarm

import androidx.compose.runtime.MutableState

internal suspend fun MutableState<List<DeviceConnection>>.refreshConnections(credentials: DeviceCredentials) {
    value = MedikamentenplanApi.listConnections(credentials)
}
