/*
 * Connects a device by code and name, reloads the connection list and reports through the passed
 * states. On success the dialog closes with a confirmation; any exception leaves it open with an
 * error message.
 */
package de.jalronia.farbalarm

import android.content.Context
import androidx.compose.runtime.MutableState

internal suspend fun connectDeviceAndRefresh(
    code: String,
    name: String,
    context: Context,
    credentials: MutableState<DeviceCredentials?>,
    connections: MutableState<List<DeviceConnection>>,
    showConnectDialog: MutableState<Boolean>,
    infoMessage: MutableState<String?>,
    connectLoading: MutableState<Boolean>,
) {
    try {
        // Runs first because both the connect call and the refresh need its result.
        val deviceCredentials = context.ensureCredentials(credentials)
        MedikamentenplanApi.connectDevice(deviceCredentials, code, name)
        connections.refreshConnections(deviceCredentials)
        showConnectDialog.value = false
        infoMessage.value = "Gerät wurde erfolgreich als \"$name\" verbunden."
    } catch (e: Exception) {
        infoMessage.value = "Verbindung fehlgeschlagen: ${userFriendlyError(e)}"
    } finally {
        // Runs after success or failure, so the loading flag never stays set.
        connectLoading.value = false
    }
}
