/*
 * End-to-end Compose UI tests of MainActivity on a narrow 320dp screen, run against the in-memory
 * stub server. The server is created first, because its address must be in the system property
 * before the activity rule starts. Helpers click the last node with a text, replace the text of a
 * labelled field and wait up to five seconds for a text. Results are checked in AlarmStorage, the
 * shadow AlarmManager, the stub server or the API directly, across local alarms, custom colours,
 * pairing, remote plans with revision conflicts and app updates.
 */
package de.jalronia.farbalarm

import android.app.AlarmManager
import android.content.Context
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsActions.SetProgress
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import de.jalronia.farbalarm.stub.MedikamentenplanServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.security.MessageDigest

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h800dp")
class FarbalarmAppTest {
    private val server = MedikamentenplanServer().also { System.setProperty("farbalarm.apiBaseUrl", it.baseUrl) }
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val context get() = rule.activity as Context
    private val scheduled get() = shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms

    @After fun stop() = server.stop()

    /**
     * onLast picks the last match when a text appears more than once, and the texts are clicked in
     * the order given.
     */
    private fun click(vararg texts: String) = texts.forEach { rule.onAllNodesWithText(it).onLast().performClick() }
    private fun type(field: String, text: String) = rule.onNodeWithText(field).performTextReplacement(text)
    /**
     * Substring matching lets a wait look for part of a longer message, such as gespeichert.
     */
    private fun await(text: String) = rule.waitUntilAtLeastOneExists(hasText(text, substring = true), 5000)

    @Test fun ownAlarmIsAddedEditedSwitchedAndDeleted() {
        click("+")
        type("Name des Alarms", "Tabletten")
        click("Speichern")
        await("Tabletten")
        // Saving an enabled alarm schedules exactly one system alarm.
        assertEquals(1, scheduled.size)
        click("Bearbeiten")
        type("Name des Alarms", "Abends")
        click("Speichern")
        assertEquals(listOf("Abends"), AlarmStorage.loadAlarms(context).map { it.label })
        // The alarm's switch is the only toggleable node; turning it off is stored and cancels the
        // scheduled alarm.
        rule.onNode(isToggleable()).performClick()
        assertEquals(listOf(false), AlarmStorage.loadAlarms(context).map { it.enabled })
        assertEquals(0, scheduled.size)
        click("Abends", "Löschen")
        assertEquals(emptyList<AlarmData>(), AlarmStorage.loadAlarms(context))
    }

    @Test fun colourIsCreatedPickedAndDeleted() {
        click("+")
        // The new colour starts from this preset; setting the first slider to 0 zeroes one
        // channel, so FFE53935 becomes FF003935.
        rule.onNodeWithContentDescription("Farbe FFE53935").performClick()
        click("Neue Farbe erstellen")
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SetProgress))[0].performSemanticsAction(SetProgress) { it(0f) }
        click("Übernehmen")
        assertEquals(listOf(0xFF003935.toInt()), AlarmStorage.loadCustomColors(context))
        // Deleting the custom colour removes it only from the palette; the alarm saved with it
        // keeps FF003935.
        rule.onAllNodesWithContentDescription("Farbe FF003935").onLast().performTouchInput { longClick() }
        click("Löschen", "Schließen", "Speichern")
        assertEquals(emptyList<Int>(), AlarmStorage.loadCustomColors(context))
        assertEquals(0xFF003935.toInt(), AlarmStorage.loadAlarms(context).single().colorArgb)
    }

    @Test fun devicesPairAndTheConnectionIsRenamedAndDeleted() {
        // The second device registers and creates its code through the API directly, as another
        // phone would.
        val other = runBlocking { MedikamentenplanApi.registerDevice() }
        val code = runBlocking { MedikamentenplanApi.createCode(other) }.code
        click("⋮", "Code anzeigen")
        await("Gültig bis")
        click("Schließen", "⋮", "Mit Gerät verbinden")
        type("Name", "Mama")
        // A code the server never issued makes the first attempt fail with the server's message;
        // the real code then succeeds.
        type("4-stelliger Verbindungscode", "99999")
        click("Verbinden")
        await("Verbindung fehlgeschlagen: Der Code ist ungültig.")
        type("4-stelliger Verbindungscode", code)
        click("Verbinden")
        await("als \"Mama\" verbunden")
        click("⋮", "Verbindungen...", "Umbenennen")
        rule.onNode(hasSetTextAction()).performTextReplacement("Oma")
        click("Speichern")
        await("in \"Oma\" umbenannt")
        click("Löschen", "Löschen")
        await("Verbindung zu \"Oma\" wurde gelöscht.")
        // Only the app's own device sent an installation id; the device registered through the API
        // did not.
        assertEquals(1, server.installationIds.size)
    }

    @Test fun connectedPlanIsLoadedSavedAndReloadedOnConflict() = runBlocking {
        val me = MedikamentenplanApi.registerDevice()
        // The test relies on the app reading its identity from these keys, so the app acts as me,
        // which is connected to the other device under the name Mama.
        context.getSharedPreferences("farbalarm_device", Context.MODE_PRIVATE).edit()
            .putString("deviceId", me.deviceId).putString("deviceToken", me.deviceToken).commit()
        val other = MedikamentenplanApi.registerDevice()
        MedikamentenplanApi.connectDevice(me, MedikamentenplanApi.createCode(other).code, "Mama")
        // The other device's plan starts at revision 0, and this save moves it to 1.
        MedikamentenplanApi.savePlan(other, other.deviceId, 0, listOf(AlarmData(1, 8, 0, -1, "Aspirin", true, setOf(2), null, false)))
        click("⋮")
        await("Mama")
        click("Mama")
        await("Aspirin")
        click("+")
        type("Name des Alarms", "Insulin")
        click("Speichern")
        await("gespeichert")
        // The app's save moved the plan from revision 1 to 2, and a remote plan schedules nothing
        // locally.
        assertEquals(listOf("Aspirin", "Insulin"), MedikamentenplanApi.getPlan(other, other.deviceId).alarms.map { it.label })
        assertEquals(0, scheduled.size)
        // This change behind the app's back moves the plan to 3, so the app's next save still
        // expects 2, conflicts, and reloads the now empty plan without Insulin.
        MedikamentenplanApi.savePlan(other, other.deviceId, 2, emptyList())
        click("Aspirin", "Löschen")
        await("inzwischen geändert")
        rule.waitUntilDoesNotExist(hasText("Insulin"), 5000)
        // loadPlan for connection A while B is selected must leave the selection unchanged.
        val selected = mutableStateOf<String?>("B")
        loadPlan(DeviceConnection("A", ""), mutableMapOf(), context, mutableStateOf(me), selected,
            mutableStateListOf(), mutableStateOf(null), mutableStateOf(true))
        assertEquals("B", selected.value)
    }

    @Test fun newerVersionIsOfferedCheckedAndInstalled() {
        val apk = "neue Version".toByteArray()
        // The lowercase hex SHA-256 of the APK bytes, which the app compares before installing.
        val sha256 = MessageDigest.getInstance("SHA-256").digest(apk).joinToString("") { "%02x".format(it) }
        val update = AppUpdateInfo(1, "1.0", "${server.baseUrl}/update.apk", "Neu", sha256)
        server.apk = apk
        server.appUpdate = update
        val offered = mutableStateOf<AppUpdateInfo?>(null)
        runBlocking { checkForUpdate(context, offered) }
        // An update with versionCode 1 is not offered.
        assertNull(offered.value)
        // With a wrong checksum the install stops with a message; with the right one the app
        // starts an installer intent for the APK type.
        server.appUpdate = update.copy(versionCode = 2, versionName = "2.0", sha256 = "00")
        // Recreating the activity makes it check for updates again and show the offer.
        rule.activityRule.scenario.recreate()
        await("Version 2.0")
        click("OK")
        await("Prüfsumme stimmt nicht")
        server.appUpdate = update.copy(versionCode = 2, versionName = "2.0")
        rule.activityRule.scenario.recreate()
        await("Version 2.0")
        click("OK")
        rule.waitUntil(5000) { shadowOf(rule.activity).peekNextStartedActivity()?.type == "application/vnd.android.package-archive" }
    }
}
