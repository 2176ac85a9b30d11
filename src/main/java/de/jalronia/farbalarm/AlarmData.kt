package de.jalronia.farbalarm

/** repeatDays holds java.util.Calendar day numbers. */
data class AlarmData(
    val id: Int,
    val hour: Int,
    val minute: Int,
    val colorArgb: Int,
    val label: String,
    val enabled: Boolean,
    val repeatDays: Set<Int>,
    val ringtoneUri: String?,
    val vibrate: Boolean,
)
