package de.jalronia.farbalarm

import android.content.Context

import androidx.compose.runtime.MutableState

import java.util.UUID

/**
 * The credentials in the state, else those kept in the preferences, else a new registration.
 */
internal suspend fun Context.ensureCredentials(credentialsState: MutableState<DeviceCredentials?>): DeviceCredentials {
    credentialsState.value?.let { return it }
    val preferences = getSharedPreferences("farbalarm_device", Context.MODE_PRIVATE)
    val deviceId = preferences.getString("deviceId", null)
    val deviceToken = preferences.getString("deviceToken", null)
    val credentials = if (deviceId != null && deviceToken != null) {
        DeviceCredentials(deviceId, deviceToken)
    } else {
        // The installation id is made once and registered with each new device registration; the
        // credentials are kept only after both calls worked.
        val installationId = preferences.getString("installationId", null) ?: UUID.randomUUID().toString()
        MedikamentenplanApi.registerDevice().also {
            MedikamentenplanApi.registerInstallationId(it, installationId)
            preferences.edit()
                .putString("deviceId", it.deviceId)
                .putString("deviceToken", it.deviceToken)
                .putString("installationId", installationId)
                .apply()
        }
    }
    credentialsState.value = credentials
    return credentials
}
