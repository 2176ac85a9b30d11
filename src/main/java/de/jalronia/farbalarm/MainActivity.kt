/*
 * Shows the app's screen and, on each resume, reloads stored alarms, schedules the enabled ones
 * and, when any alarm exists, hands off to the permission helper.
 */
package de.jalronia.farbalarm

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AlarmNotification.createChannel(this)

        setContent(content = `ComposableSingletons$MainActivityKt`.`lambda$382859946`)
    }

    override fun onResume() {
        super.onResume()
        val alarms = AlarmStorage.loadAlarms(this)
        // Each resume schedules every enabled alarm again; disabled ones are skipped here, not
        // cancelled.
        alarms.filter { it.enabled }.forEach { AlarmScheduler.schedule(this, it) }

        // Öffne Einstellungen falls nötig
        if (alarms.isNotEmpty()) {
            AlarmPermissionHelper.openMissingSettings(this)
        }
    }
}
