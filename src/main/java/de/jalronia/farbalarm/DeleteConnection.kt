/*
 * Deletes a device connection on the server, then brings the Compose state in line with it.
 * Whether the call succeeds or throws, the pending-deletion state is cleared, a message is set,
 * and the loading flag is reset in finally.
 */
package de.jalronia.farbalarm

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal suspend fun deleteConnection(
    connection: DeviceConnection,
    context: Context,
    credentialsState: MutableState<DeviceCredentials?>,
    selectedTargetDeviceIdState: MutableState<String?>,
    editorOpenState: MutableState<Boolean>,
    editingAlarmIdState: MutableState<Int?>,
    alarms: SnapshotStateList<AlarmData>,
    connectionsState: MutableState<List<DeviceConnection>>,
    connectionToDeleteState: MutableState<DeviceConnection?>,
    infoMessageState: MutableState<String?>,
    connectionManagementLoadingState: MutableState<Boolean>,
    remoteRevisions: MutableMap<String, Int>,
) {
    try {
        val credentials = context.ensureCredentials(credentialsState)
        MedikamentenplanApi.deleteConnection(credentials, connection.deviceId)
        // This runs only after the server call returned. If the deleted device was the selected
        // target, the selection, the open editor and the edited alarm are reset, and the locally
        // stored alarms are shown again.
        val wasSelected = selectedTargetDeviceIdState.value == connection.deviceId
        if (wasSelected) {
            selectedTargetDeviceIdState.value = null
            editorOpenState.value = false
            editingAlarmIdState.value = null
            alarms.replaceDisplayedAlarms(AlarmStorage.loadAlarms(context))
        }
        // Removing the stored revision stops the map from keeping an entry for the deleted device.
        remoteRevisions.remove(connection.deviceId)

        connectionsState.refreshConnections(credentials)
        connectionToDeleteState.value = null
        infoMessageState.value = "Verbindung zu \"${connection.name}\" wurde gelöscht."
    } catch (error: Exception) {
        connectionToDeleteState.value = null
        infoMessageState.value =
            "Verbindung konnte nicht gelöscht werden: ${userFriendlyError(error)}"
    } finally {
        connectionManagementLoadingState.value = false
    }
}
