/*
 * Renames a device connection on the server, then refreshes the connection list with the same
 * credentials so the new name shows up. Whether the call succeeds or throws, the rename state is
 * cleared, a message is set, and the loading flag is reset in finally.
 */
package de.jalronia.farbalarm

import android.content.Context

import androidx.compose.runtime.MutableState

internal suspend fun renameConnection(
    connection: DeviceConnection,
    newName: String,
    context: Context,
    credentialsState: MutableState<DeviceCredentials?>,
    connectionsState: MutableState<List<DeviceConnection>>,
    connectionToRenameState: MutableState<DeviceConnection?>,
    infoMessageState: MutableState<String?>,
    connectionManagementLoadingState: MutableState<Boolean>,
) {
    try {
        val credentials = context.ensureCredentials(credentialsState)
        // If this call throws, the refresh and the success message are skipped, and the catch
        // branch reports the error.
        MedikamentenplanApi.renameConnection(credentials, connection.deviceId, newName)
        connectionsState.refreshConnections(credentials)
        connectionToRenameState.value = null
        infoMessageState.value = "Verbindung wurde in \"$newName\" umbenannt."
    } catch (error: Exception) {
        connectionToRenameState.value = null
        infoMessageState.value =
            "Verbindung konnte nicht umbenannt werden: ${userFriendlyError(error)}"
    } finally {
        connectionManagementLoadingState.value = false
    }
}
