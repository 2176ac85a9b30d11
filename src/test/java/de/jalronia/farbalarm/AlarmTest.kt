/*
 * Robolectric tests for the alarm side of the app: reading stored alarms and colours, computing
 * the next trigger time, scheduling on activity start, and opening the permission settings. Stored
 * data is written straight into SharedPreferences to check the fallbacks for old and broken
 * entries. The scheduling test starts the stub server and puts its address into a system property
 * before it launches MainActivity.
 */
package de.jalronia.farbalarm

import android.app.*
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.provider.Settings
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import de.jalronia.farbalarm.stub.MedikamentenplanServer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import java.util.Calendar
import java.util.Calendar.*

@RunWith(RobolectricTestRunner::class)
class AlarmTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
    // Builds an alarm at 07:30 in a fixed colour with the label Tabletten, ringing on all seven
    // days unless days is given; the assertions below depend on these values.
    private fun alarm(id: Int, enabled: Boolean = true, days: Set<Int> = (1..7).toSet()) =
        AlarmData(id, 7, 30, 0xFF1E88E5.toInt(), "Tabletten", enabled, days, null, true)
    // The seconds and milliseconds are zeroed, so these times compare exactly with the results of
    // nextTriggerMillis.
    private fun december(day: Int, hour: Int, minute: Int = 0) =
        Calendar.getInstance().apply { set(2026, DECEMBER, day, hour, minute, 0); set(MILLISECOND, 0) }

    @Test fun olderAndUnreadableStoredEntriesFallBack() {
        val preferences = context.getSharedPreferences("farbalarm_storage", Context.MODE_PRIVATE)
        // The entry lacks the label, enabled flag, repeat days and the later fields, and the
        // colour is stored as a single custom_color int. It must load as an empty label, enabled,
        // all days, null and false, and the single colour becomes a one-element list.
        preferences.edit().putString("saved_alarms", """[{"id":3,"hour":6,"minute":5,"colorArgb":-1}]""").putInt("custom_color", 7).commit()
        assertEquals(listOf(AlarmData(3, 6, 5, -1, "", true, (1..7).toSet(), null, false)), AlarmStorage.loadAlarms(context))
        assertEquals(listOf(7), AlarmStorage.loadCustomColors(context))
        // An entry without an id and an unparsable colour string both give empty lists instead of
        // throwing; custom_color still holds 7, yet the result is empty once custom_colors is
        // present.
        preferences.edit().putString("saved_alarms", """[{"hour":6}]""").putString("custom_colors", "kaputt").commit()
        assertEquals(emptyList<AlarmData>(), AlarmStorage.loadAlarms(context))
        assertEquals(emptyList<Int>(), AlarmStorage.loadCustomColors(context))
    }

    @Test fun nextTimeIsTheNextRepeatDayAtTheAlarmTime() {
        // 14 December 2026 is a Monday.
        fun next(days: Set<Int>, day: Int, hour: Int) = AlarmScheduler.nextTriggerMillis(alarm(1, days = days), december(day, hour))
        // Monday 06:00 gives the same day at 07:30; Monday 08:00 is past the alarm time, so it
        // gives Tuesday the 15th; Friday-only from Monday gives the 18th; Monday-only from
        // Saturday the 19th wraps to the 21st.
        assertEquals(december(14, 7, 30).timeInMillis, next(alarm(1).repeatDays, 14, 6))
        assertEquals(december(15, 7, 30).timeInMillis, next(alarm(1).repeatDays, 14, 8))
        assertEquals(december(18, 7, 30).timeInMillis, next(setOf(FRIDAY), 14, 8))
        assertEquals(december(21, 7, 30).timeInMillis, next(setOf(MONDAY), 19, 8))
        // With no repeat days there is no next time, and the result is null.
        assertNull(next(emptySet(), 14, 6))
    }

    @Test fun resumeSchedulesEnabledAlarmsAndTheReceiverRingsInTheAlarmColour() {
        val server = MedikamentenplanServer().also { System.setProperty("farbalarm.apiBaseUrl", it.baseUrl) }
        AlarmStorage.saveAlarms(context, listOf(alarm(1), alarm(2, enabled = false)))
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Only the enabled alarm is scheduled; the disabled one is skipped.
        assertEquals(1, shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms.size)
        server.stop()

        // The receiver gets only the alarm id, yet it must post a notification on the alarm
        // channel whose full-screen intent opens AlarmActivity with that alarm's label and colour.
        AlarmReceiver().onReceive(context, Intent().putExtra(AlarmActivity.EXTRA_ALARM_ID, 1))
        val notification = notifications.allNotifications.single()
        assertEquals(AlarmNotification.CHANNEL_ID, notification.channelId)
        val screen = shadowOf(notification.fullScreenIntent).savedIntent
        val view = Robolectric.buildActivity(AlarmActivity::class.java, screen).setup().get()
            .findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as TextView
        assertEquals("Tabletten", view.text)
        assertEquals(0xFF1E88E5.toInt(), (view.background as ColorDrawable).color)
    }

    @Test fun missingPermissionOpensItsSettingsPage() {
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        fun opened() = shadowOf(activity).nextStartedActivity?.action
        // Each step removes one more permission: with both granted nothing opens, without
        // notifications their settings page opens, and with both missing the exact-alarm page is
        // the one opened.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        AlarmPermissionHelper.openMissingSettings(activity)
        assertNull(opened())
        notifications.setNotificationsEnabled(false)
        AlarmPermissionHelper.openMissingSettings(activity)
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, opened())
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        AlarmPermissionHelper.openMissingSettings(activity)
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, opened())
    }
}
