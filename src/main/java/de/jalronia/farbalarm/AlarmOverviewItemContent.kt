/*
 * Draws one lazy-list row as an AlarmCard for the alarm at the given index, routing its click and
 * toggle to the callbacks.
 */
package de.jalronia.farbalarm

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class AlarmOverviewItemContent(
    private val items: List<AlarmData>,
    private val onEditAlarm: (AlarmData) -> Unit,
    private val onToggleAlarm: (AlarmData, Boolean) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val alarm = items[index]
        AlarmCard(
            alarm = alarm,
            onClick = remember(onEditAlarm, alarm) { { onEditAlarm(alarm) } },
            onToggle = remember(onToggleAlarm, alarm) { { onToggleAlarm(alarm, it) } },
        )
    }
}
