/*
 * Wraps each server action in a suspend call that posts a form-encoded request and turns the JSON
 * reply into the app's data types. Every public method goes through post, which runs on the IO
 * dispatcher, opens one connection per call, and throws MedikamentenplanApiException when the
 * reply is empty, is not JSON, or lacks ok set to true. All calls except registerDevice and
 * getAppUpdateInfo also send the deviceId and deviceToken of a DeviceCredentials, such as the one
 * registerDevice returns.
 */
package de.jalronia.farbalarm

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

object MedikamentenplanApi {
    // The system property points the app at another server, such as the stub on loopback.
    private val BASE_URL get() = System.getProperty("farbalarm.apiBaseUrl", "https://medplan-server.example/medikamentenplan-api")

    suspend fun registerDevice(): DeviceCredentials {
        val payload = post("register_device.php", emptyMap())
        return DeviceCredentials(
            deviceId = payload.getString("deviceId"),
            deviceToken = payload.getString("deviceToken")
        )
    }

    suspend fun registerInstallationId(credentials: DeviceCredentials, installationId: String) {
        post(
            endpoint = "register_fcm.php",
            parameters = authenticatedParameters(credentials) + mapOf("installationId" to installationId)
        )
    }

    suspend fun createCode(credentials: DeviceCredentials): PairingCodeResult {
        val payload = post("create_code.php", authenticatedParameters(credentials))
        return PairingCodeResult(
            code = payload.getString("code"),
            expiresAt = payload.getLong("expiresAt")
        )
    }

    suspend fun connectDevice(credentials: DeviceCredentials, code: String, connectionName: String) {
        post(
            endpoint = "connect_device.php",
            parameters = authenticatedParameters(credentials) + mapOf(
                "code" to code,
                "name" to connectionName
            )
        )
    }

    suspend fun renameConnection(credentials: DeviceCredentials, targetDeviceId: String, newName: String) {
        post(
            endpoint = "rename_connection.php",
            parameters = authenticatedParameters(credentials) + mapOf(
                "targetDeviceId" to targetDeviceId,
                "name" to newName
            )
        )
    }

    suspend fun deleteConnection(credentials: DeviceCredentials, targetDeviceId: String) {
        post(
            endpoint = "delete_connection.php",
            parameters = authenticatedParameters(credentials) + mapOf(
                "targetDeviceId" to targetDeviceId
            )
        )
    }

    suspend fun listConnections(credentials: DeviceCredentials): List<DeviceConnection> {
        val payload = post("list_connections.php", authenticatedParameters(credentials))
        // A reply without a connections array gives an empty list, but an item missing deviceId or
        // name makes getString throw a JSONException instead of the API exception.
        val array = payload.optJSONArray("connections") ?: return emptyList()
        val result = mutableListOf<DeviceConnection>()
        for (index in 0 until array.length()) {
            val item = array.getJSONObject(index)
            result.add(
                DeviceConnection(
                    deviceId = item.getString("deviceId"),
                    name = item.getString("name")
                )
            )
        }
        return result
    }

    suspend fun getPlan(credentials: DeviceCredentials, targetDeviceId: String): ServerPlan {
        val payload = post(
            endpoint = "get_plan.php",
            parameters = authenticatedParameters(credentials) + mapOf("targetDeviceId" to targetDeviceId)
        )
        // The alarms are decoded before the plan is built, so a failure in the codec means no
        // ServerPlan is returned.
        val alarms = AlarmServerCodec.fromBase64(payload.getString("alarmsBase64"))
        return ServerPlan(
            targetDeviceId = payload.getString("targetDeviceId"),
            revision = payload.getInt("revision"),
            updatedAt = payload.getLong("updatedAt"),
            alarms = alarms
        )
    }

    suspend fun savePlan(
        credentials: DeviceCredentials,
        targetDeviceId: String,
        expectedRevision: Int,
        alarms: List<AlarmData>
    ): SavePlanResult {
        val payload = post(
            endpoint = "save_plan.php",
            parameters = authenticatedParameters(credentials) + mapOf(
                "targetDeviceId" to targetDeviceId,
                "expectedRevision" to expectedRevision.toString(),
                "alarmsBase64" to AlarmServerCodec.toBase64(alarms)
            )
        )
        return SavePlanResult(
            revision = payload.getInt("revision"),
            updatedAt = payload.getLong("updatedAt")
        )
    }

    suspend fun getAppUpdateInfo(): AppUpdateInfo {
        val payload = post("app_update.php", emptyMap())
        return AppUpdateInfo(
            versionCode = payload.getLong("versionCode"),
            versionName = payload.getString("versionName"),
            apkUrl = payload.getString("apkUrl"),
            notes = payload.optString("notes", ""),
            sha256 = if (payload.isNull("sha256")) null else payload.getString("sha256")
        )
    }

    /**
     * Only these two keys, so the maps added to them in the calls above never overwrite the
     * credentials.
     */
    private fun authenticatedParameters(credentials: DeviceCredentials): Map<String, String> {
        return mapOf(
            "deviceId" to credentials.deviceId,
            "deviceToken" to credentials.deviceToken
        )
    }

    private suspend fun post(endpoint: String, parameters: Map<String, String>): JSONObject {
        // The blocking connection and stream work runs on the IO dispatcher, so a caller on the
        // main thread is not blocked.
        return withContext(Dispatchers.IO) {
            // Each key and value is percent-encoded, for example "a b&c" becomes "a+b%26c"; an
            // empty map gives an empty body.
            val body = parameters.entries.joinToString("&") { (key, value) ->
                "${URLEncoder.encode(key, "UTF-8")}=${URLEncoder.encode(value, "UTF-8")}"
            }

            val url = URL("$BASE_URL/$endpoint")
            val connection = (url.openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                connectTimeout = 10_000
                readTimeout = 15_000
                doOutput = true
                useCaches = false
                setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                setRequestProperty("Accept", "application/json")
            }

            try {
                connection.outputStream.bufferedWriter(Charsets.UTF_8).use { writer ->
                    writer.write(body)
                }

                val responseCode = connection.responseCode
                // Non-2xx replies are still read, from errorStream, so the server's error message
                // can reach the exception.
                val stream = if (responseCode in 200..299) {
                    connection.inputStream
                } else {
                    connection.errorStream
                }

                // errorStream can be null, which turns into an empty string and then into the
                // no-answer exception below.
                val rawResponse = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
                if (rawResponse.isBlank()) {
                    throw MedikamentenplanApiException("Der Server hat keine Antwort gesendet.")
                }

                val json = try {
                    JSONObject(rawResponse)
                } catch (e: Exception) {
                    // Only the first 180 characters of the raw reply go into the message.
                    throw MedikamentenplanApiException("Ungültige Serverantwort: ${rawResponse.take(180)}")
                }

                // A reply without an ok field counts as a failure, just like ok set to false.
                if (!json.optBoolean("ok", false)) {
                    throw MedikamentenplanApiException(
                        message = json.optString("error", "Unbekannter Serverfehler"),
                        conflict = json.optBoolean("conflict", false),
                        currentRevision = if (json.has("currentRevision")) json.optInt("currentRevision") else null
                    )
                }

                json
            } finally {
                // Runs after success and after every exception above, so no connection stays open.
                connection.disconnect()
            }
        }
    }
}
