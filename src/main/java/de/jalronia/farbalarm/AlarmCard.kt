package de.jalronia.farbalarm

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import de.jalronia.farbalarm.`ComposableSingletons$MainActivityKt` as Labels

import java.util.Calendar

internal val weekDays = listOf(
    Calendar.MONDAY to "Mo", Calendar.TUESDAY to "Di", Calendar.WEDNESDAY to "Mi", Calendar.THURSDAY to "Do",
    Calendar.FRIDAY to "Fr", Calendar.SATURDAY to "Sa", Calendar.SUNDAY to "So",
)

internal fun formatTime(hour: Int, minute: Int) = "%02d:%02d".format(hour, minute)

@Composable
fun AlarmCard(alarm: AlarmData, onClick: () -> Unit, onToggle: (Boolean) -> Unit) {
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
        Row(Modifier.padding(16.dp), Arrangement.spacedBy(12.dp), Alignment.CenterVertically) {
            Box(Modifier.size(40.dp).background(Color(alarm.colorArgb), CircleShape))
            Column(Modifier.weight(1f)) {
                Text(formatTime(alarm.hour, alarm.minute), style = MaterialTheme.typography.headlineMedium)
                if (alarm.label.isNotBlank()) Text(alarm.label)
                Text(weekDays.filter { it.first in alarm.repeatDays }.joinToString(", ") { it.second })
            }
            Switch(checked = alarm.enabled, onCheckedChange = onToggle)
        }
        TextButton(onClick = onClick, modifier = Modifier.align(Alignment.End), content = Labels.`lambda$740365452`)
    }
}
