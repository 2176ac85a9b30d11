/*
 * Stores the alarm list and the user's custom colors as JSON strings in one private
 * SharedPreferences file. saveAlarms and loadAlarms wrap toJson and fromJson, which
 * AlarmServerCodec also uses for the same format. setAlarmEnabled reads the whole list, changes it
 * and writes the whole list back. Custom colors have a list key and an older single-color key.
 * Saving the list deletes the older key, and loading reads the list first.
 */
package de.jalronia.farbalarm

import android.content.Context
import android.graphics.Color
import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar

object AlarmStorage {
    private const val PREFS_NAME = "farbalarm_storage"
    private const val KEY_ALARMS = "saved_alarms"
    private const val KEY_CUSTOM_COLOR = "custom_color"
    private const val KEY_CUSTOM_COLORS = "custom_colors"

    fun saveAlarms(context: Context, alarms: List<AlarmData>) {
        preferences(context).edit().putString(KEY_ALARMS, toJson(alarms)).apply()
    }

    /** The JSON form of an alarm list, shared with AlarmServerCodec. */
    internal fun toJson(alarms: List<AlarmData>): String {
        val array = JSONArray()
        alarms.forEach { alarm ->
            val daysSorted = alarm.repeatDays.sorted()
            val daysArray = JSONArray()
            daysSorted.forEach { daysArray.put(it) }

            array.put(JSONObject().apply {
                put("id", alarm.id)
                put("hour", alarm.hour)
                put("minute", alarm.minute)
                put("colorArgb", alarm.colorArgb)
                put("label", alarm.label)
                put("enabled", alarm.enabled)
                put("repeatDays", daysArray)
                // A missing ringtone is written as JSON null, which fromJson detects with isNull
                // and turns back into null.
                put("ringtoneUri", alarm.ringtoneUri ?: JSONObject.NULL)
                put("vibrate", alarm.vibrate)
            })
        }
        return array.toString()
    }

    fun loadAlarms(context: Context): List<AlarmData> {
        // If nothing has been saved yet, this returns an empty list instead of failing.
        val raw = preferences(context).getString(KEY_ALARMS, null) ?: return emptyList()
        return fromJson(raw)
    }

    internal fun fromJson(raw: String): List<AlarmData> {
        return try {
            val array = JSONArray(raw)
            buildList {
                for (position in 0 until array.length()) {
                    val item = array.getJSONObject(position)
                    
                    val daysArray = item.optJSONArray("repeatDays")
                    val days = if (daysArray != null) {
                        buildSet { for (i in 0 until daysArray.length()) add(daysArray.getInt(i)) }
                    } else {
                        // No stored repeat days: ring on every day of the week
                        setOf(Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY)
                    }

                    // The ringtone is null when the key is absent and also when it holds JSON
                    // null.
                    val uri = if (item.has("ringtoneUri") && !item.isNull("ringtoneUri")) {
                        item.getString("ringtoneUri")
                    } else null

                    // id, hour, minute and colorArgb are required, and getInt throws if any is
                    // missing. If they are absent, label defaults to "", enabled to true and
                    // vibrate to false.
                    add(
                        AlarmData(
                            id = item.getInt("id"),
                            hour = item.getInt("hour"),
                            minute = item.getInt("minute"),
                            colorArgb = item.getInt("colorArgb"),
                            label = item.optString("label", ""),
                            enabled = item.optBoolean("enabled", true),
                            repeatDays = days,
                            ringtoneUri = uri,
                            vibrate = item.optBoolean("vibrate", false)
                        )
                    )
                }
            }
        } catch (_: Exception) {
            // Any parse failure in any item discards the whole list, so the result is empty rather
            // than partial.
            emptyList()
        }
    }

    fun setAlarmEnabled(context: Context, alarmId: Int, enabled: Boolean) {
        // Every alarm with a matching id is changed. If no id matches, the same list is still
        // written back.
        val updated = loadAlarms(context).map { if (it.id == alarmId) it.copy(enabled = enabled) else it }
        saveAlarms(context, updated)
    }

    fun saveCustomColors(context: Context, colors: List<Int>) {
        val array = JSONArray()
        // distinct keeps the first occurrence of each color, so [red, blue, red] is saved as [red,
        // blue].
        colors.distinct().forEach { array.put(it) }
        preferences(context)
            .edit()
            .putString(KEY_CUSTOM_COLORS, array.toString())
            .remove(KEY_CUSTOM_COLOR)
            .apply()
    }

    fun loadCustomColors(context: Context): List<Int> {
        val prefs = preferences(context)
        val raw = prefs.getString(KEY_CUSTOM_COLORS, null)
        // If the list key exists but cannot be parsed, the result is empty and the older
        // single-color key is not checked.
        if (raw != null) {
            return try {
                val array = JSONArray(raw)
                buildList {
                    for (position in 0 until array.length()) {
                        add(array.getInt(position))
                    }
                }.distinct()
            } catch (_: Exception) {
                emptyList()
            }
        }

        // Fall back to the older single-color entry
        if (prefs.contains(KEY_CUSTOM_COLOR)) {
            // The older single stored color is returned as a list with one item.
            return listOf(prefs.getInt(KEY_CUSTOM_COLOR, Color.RED))
        }

        return emptyList()
    }

    private fun preferences(context: Context) =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
