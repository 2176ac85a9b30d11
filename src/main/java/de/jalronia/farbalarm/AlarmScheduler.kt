package de.jalronia.farbalarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import java.util.Calendar

object AlarmScheduler {
    fun schedule(context: Context, alarm: AlarmData) {
        val manager = context.getSystemService(AlarmManager::class.java) ?: return
        val triggerAt = nextTriggerMillis(alarm, Calendar.getInstance()) ?: return
        val operation = pendingIntent(context, alarm.id)
        // Without the exact-alarm permission the alarm still rings, only less punctually.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !manager.canScheduleExactAlarms()) {
            manager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, operation)
        } else {
            manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, operation)
        }
    }

    fun cancel(context: Context, alarmId: Int) {
        context.getSystemService(AlarmManager::class.java)?.cancel(pendingIntent(context, alarmId))
    }

    /** The first hour:minute after now on a repeat day, or null. */
    fun nextTriggerMillis(alarm: AlarmData, now: Calendar): Long? {
        val next = (now.clone() as Calendar).apply {
            set(Calendar.HOUR_OF_DAY, alarm.hour)
            set(Calendar.MINUTE, alarm.minute)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        repeat(8) {
            if (next.after(now) && next.get(Calendar.DAY_OF_WEEK) in alarm.repeatDays) return next.timeInMillis
            next.add(Calendar.DAY_OF_YEAR, 1)
        }
        return null
    }

    private fun pendingIntent(context: Context, alarmId: Int): PendingIntent = PendingIntent.getBroadcast(
        context,
        alarmId,
        Intent(context, AlarmReceiver::class.java).putExtra(AlarmActivity.EXTRA_ALARM_ID, alarmId),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
}
