package de.jalronia.farbalarm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val alarmId = intent.getIntExtra(AlarmActivity.EXTRA_ALARM_ID, -1)
        val alarm = AlarmStorage.loadAlarms(context).find { it.id == alarmId && it.enabled } ?: return
        AlarmNotification.show(context, alarm)
        AlarmScheduler.schedule(context, alarm)
    }
}
