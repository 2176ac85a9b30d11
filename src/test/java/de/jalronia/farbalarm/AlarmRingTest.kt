package de.jalronia.farbalarm

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.provider.Settings
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import de.jalronia.farbalarm.stub.MedikamentenplanServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import java.util.Calendar
import java.util.Calendar.FRIDAY
import java.util.Calendar.MONDAY

@RunWith(RobolectricTestRunner::class)
class AlarmRingTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val alarmManager = shadowOf(context.getSystemService(AlarmManager::class.java))
    private fun alarm(id: Int, enabled: Boolean = true, days: Set<Int> = (1..7).toSet()) =
        AlarmData(id, 7, 30, 0xFF1E88E5.toInt(), "Tabletten", enabled, days, null, true)
    private fun december(day: Int, hour: Int, minute: Int = 0) =
        Calendar.getInstance().apply { set(2026, Calendar.DECEMBER, day, hour, minute, 0); set(Calendar.MILLISECOND, 0) }

    @Test fun nextTimeIsTheNextRepeatDayAtTheAlarmTime() {
        // 14 December 2026 is a Monday.
        fun next(days: Set<Int>, day: Int, hour: Int) = AlarmScheduler.nextTriggerMillis(alarm(1, days = days), december(day, hour))
        assertEquals(december(14, 7, 30).timeInMillis, next((1..7).toSet(), 14, 6))
        assertEquals(december(15, 7, 30).timeInMillis, next((1..7).toSet(), 14, 8))
        assertEquals(december(18, 7, 30).timeInMillis, next(setOf(FRIDAY), 14, 8))
        assertEquals(december(21, 7, 30).timeInMillis, next(setOf(MONDAY), 19, 8))
        assertNull(next(emptySet(), 14, 6))
    }

    @Test fun resumeSchedulesEnabledAlarmsAndTheReceiverRingsInTheAlarmColour() {
        val server = MedikamentenplanServer().also { System.setProperty("farbalarm.apiBaseUrl", it.baseUrl) }
        AlarmStorage.saveAlarms(context, listOf(alarm(1), alarm(2, enabled = false)))
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(1, alarmManager.scheduledAlarms.size)
        server.stop()

        AlarmReceiver().onReceive(context, Intent().putExtra(AlarmActivity.EXTRA_ALARM_ID, 1))
        val notification = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(AlarmNotification.CHANNEL_ID, notification.channelId)
        val screen = shadowOf(notification.fullScreenIntent).savedIntent
        val view = Robolectric.buildActivity(AlarmActivity::class.java, screen).setup().get()
            .findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as TextView
        assertEquals("Tabletten", view.text)
        assertEquals(0xFF1E88E5.toInt(), (view.background as ColorDrawable).color)
    }

    @Test fun missingPermissionOpensItsSettingsPage() {
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).get()
        fun opened() = shadowOf(activity).nextStartedActivity?.action
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        AlarmPermissionHelper.openMissingSettings(activity)
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, opened())
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        shadowOf(context.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        AlarmPermissionHelper.openMissingSettings(activity)
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, opened())
        shadowOf(context.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(true)
        AlarmPermissionHelper.openMissingSettings(activity)
        assertNull(opened())
    }
}
