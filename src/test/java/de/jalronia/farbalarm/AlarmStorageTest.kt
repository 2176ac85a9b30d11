package de.jalronia.farbalarm

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AlarmStorageTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val preferences = context.getSharedPreferences("farbalarm_storage", Context.MODE_PRIVATE)

    @Test fun olderAndUnreadableEntriesFallBack() {
        preferences.edit().putString("saved_alarms", """[{"id":3,"hour":6,"minute":5,"colorArgb":-1}]""").putInt("custom_color", 7).commit()
        assertEquals(listOf(AlarmData(3, 6, 5, -1, "", true, (1..7).toSet(), null, false)), AlarmStorage.loadAlarms(context))
        assertEquals(listOf(7), AlarmStorage.loadCustomColors(context))
        preferences.edit().putString("saved_alarms", """[{"hour":6}]""").putString("custom_colors", "kaputt").commit()
        assertEquals(emptyList<AlarmData>(), AlarmStorage.loadAlarms(context))
        assertEquals(emptyList<Int>(), AlarmStorage.loadCustomColors(context))
    }
}
