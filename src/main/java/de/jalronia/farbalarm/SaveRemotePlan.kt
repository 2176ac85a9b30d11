/*
 * Saves an edited alarm list to a device's remote plan and then updates the shared Compose state.
 * saveRemotePlan sends the last revision it knows for that device and stores the revision the
 * server returns. It replaces the shown alarms only if that device is still the selected target. A
 * conflict hands over to loadPlan with the same state holders, any other error becomes a message,
 * and the finally block clears the loading flag in every case.
 */
package de.jalronia.farbalarm

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal suspend fun saveRemotePlan(
    connection: DeviceConnection,
    updatedAlarms: List<AlarmData>,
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
        // A device with no known revision is sent as revision 0, so the first save of a fresh plan
        // expects 0 and stores whatever revision the server hands back.
        val revision = remoteRevisions[connection.deviceId] ?: 0
        val result = MedikamentenplanApi.savePlan(credentials, connection.deviceId, revision, updatedAlarms)
        remoteRevisions[connection.deviceId] = result.revision
        // The selection can change while the request runs, so it is checked again here to keep one
        // device's save from replacing another device's list on screen.
        if (selectedTargetDeviceIdState.value == connection.deviceId) {
            alarms.replaceDisplayedAlarms(updatedAlarms)
        }
        infoMessageState.value = "Medikamentenplan von \"${connection.name}\" wurde gespeichert."
    } catch (error: Exception) {
        if (error is MedikamentenplanApiException && error.conflict) {
            infoMessageState.value = "Der Medikamentenplan wurde inzwischen geändert und wird neu geladen."
            // The finally block runs only after loadPlan returns, so planLoadingState ends false
            // after the reload as well.
            loadPlan(connection, remoteRevisions, context, credentialsState, selectedTargetDeviceIdState,
                alarms, infoMessageState, planLoadingState)
        } else {
            infoMessageState.value =
                "Medikamentenplan konnte nicht gespeichert werden: ${userFriendlyError(error)}"
        }
    } finally {
        planLoadingState.value = false
    }
}

/**
 * Clearing and refilling in place keeps the same SnapshotStateList instance, so everything holding
 * it sees the new contents.
 */
internal fun SnapshotStateList<AlarmData>.replaceDisplayedAlarms(newAlarms: List<AlarmData>) {
    clear()
    addAll(newAlarms)
}
