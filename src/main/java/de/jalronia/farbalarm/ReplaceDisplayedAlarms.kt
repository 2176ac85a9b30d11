package de.jalronia.farbalarm

import androidx.compose.runtime.snapshots.SnapshotStateList

internal fun SnapshotStateList<AlarmData>.replaceDisplayedAlarms(newAlarms: List<AlarmData>) {
    clear()
    addAll(newAlarms)
}
