package de.jalronia.farbalarm

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal suspend fun loadPlan(
    connection: DeviceConnection,
    remoteRevisions: MutableMap<String, Int>,
    context: Context,
    credentialsState: MutableState<DeviceCredentials?>,
    selectedTargetDeviceIdState: MutableState<String?>,
    alarms: SnapshotStateList<AlarmData>,
    infoMessageState: MutableState<String?>,
    planLoadingState: MutableState<Boolean>,
) {
    try {
        val credentials = context.ensureCredentials(credentialsState)
        val remotePlan = MedikamentenplanApi.getPlan(credentials, connection.deviceId)
        // Apply the plan only if this connection is still the selected target.
        if (selectedTargetDeviceIdState.value == connection.deviceId) {
            // The revision and the alarms are set together, so the stored revision belongs to the
            // plan on screen.
            remoteRevisions[connection.deviceId] = remotePlan.revision
            alarms.replaceDisplayedAlarms(remotePlan.alarms)
        }
    } catch (error: Exception) {
        // On failure a selection that is still this device is cleared and local alarms are shown,
        // so no device stays selected without its plan.
        if (selectedTargetDeviceIdState.value == connection.deviceId) {
            selectedTargetDeviceIdState.value = null
            alarms.replaceDisplayedAlarms(AlarmStorage.loadAlarms(context))
        }
        infoMessageState.value =
            "Medikamentenplan konnte nicht geladen werden: ${userFriendlyError(error)}"
    } finally {
        // Clears the loading flag after a failed, discarded or applied load.
        planLoadingState.value = false
    }
}
