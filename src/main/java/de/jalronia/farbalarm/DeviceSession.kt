package de.jalronia.farbalarm

import android.content.Context

import androidx.compose.runtime.MutableState

import java.io.IOException
import java.util.UUID

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

// One registration at a time, so calls started together share one device.
private val registration = Mutex()

internal suspend fun Context.ensureCredentials(
    credentialsState: MutableState<DeviceCredentials?>,
): DeviceCredentials = registration.withLock {
    credentialsState.value?.let { return it }
    val preferences = getSharedPreferences("farbalarm_device", Context.MODE_PRIVATE)
    val deviceId = preferences.getString("deviceId", null)
    val deviceToken = preferences.getString("deviceToken", null)
    val credentials = if (deviceId != null && deviceToken != null) {
        DeviceCredentials(deviceId, deviceToken)
    } else {
        // Kept only once the installation id is registered too.
        val installationId = preferences.getString("installationId", null) ?: UUID.randomUUID().toString()
        MedikamentenplanApi.registerDevice().also {
            MedikamentenplanApi.registerInstallationId(it, installationId)
            preferences.edit().putString("deviceId", it.deviceId).putString("deviceToken", it.deviceToken)
                .putString("installationId", installationId).apply()
        }
    }
    credentialsState.value = credentials
    credentials
}

internal suspend fun MutableState<List<DeviceConnection>>.refreshConnections(credentials: DeviceCredentials) {
    value = MedikamentenplanApi.listConnections(credentials)
}

internal fun userFriendlyError(error: Exception): String = when (error) {
    is MedikamentenplanApiException -> error.message.orEmpty()
    is IOException -> "Der Server ist nicht erreichbar. Bitte die Internetverbindung prüfen."
    else -> error.message ?: error.javaClass.simpleName
}
