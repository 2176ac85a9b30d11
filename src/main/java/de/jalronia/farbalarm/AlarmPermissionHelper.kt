package de.jalronia.farbalarm

import android.app.Activity
import android.app.AlarmManager
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

import androidx.core.app.NotificationManagerCompat

object AlarmPermissionHelper {
    // The settings page of the first missing permission: exact alarms, then notifications.
    fun openMissingSettings(activity: Activity) {
        val alarmManager = activity.getSystemService(AlarmManager::class.java)
        val intent = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && alarmManager?.canScheduleExactAlarms() == false ->
                Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:${activity.packageName}"))
            !NotificationManagerCompat.from(activity).areNotificationsEnabled() ->
                Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
            else -> return
        }
        activity.startActivity(intent)
    }
}
