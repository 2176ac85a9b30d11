package de.jalronia.farbalarm

import android.util.Base64

/** A plan on the server is Base64 of AlarmStorage's JSON. */
object AlarmServerCodec {
    fun toBase64(alarms: List<AlarmData>): String =
        Base64.encodeToString(AlarmStorage.toJson(alarms).toByteArray(Charsets.UTF_8), Base64.NO_WRAP)

    fun fromBase64(encoded: String): List<AlarmData> =
        AlarmStorage.fromJson(String(Base64.decode(encoded, Base64.NO_WRAP), Charsets.UTF_8))
}
