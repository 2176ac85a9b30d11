// Stand-in for the medikamentenplan-api server, which can't be had here: the endpoints that
// MedikamentenplanApi calls, kept in memory, on a free port on loopback.
package de.jalronia.farbalarm.stub

import com.sun.net.httpserver.HttpServer
import de.jalronia.farbalarm.AppUpdateInfo
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID

class MedikamentenplanServer {
    private class Refusal(message: String, val extra: Map<String, Any> = emptyMap()) : Exception(message)
    private class Plan(val revision: Int, val updatedAt: Long, val alarmsBase64: String)

    private val tokens = mutableMapOf<String, String>()
    val installationIds = mutableMapOf<String, String>()
    private val codes = mutableMapOf<String, Pair<String, Long>>()
    private val connections = mutableMapOf<String, MutableMap<String, String>>()
    private val plans = mutableMapOf<String, Plan>()
    /** What app_update.php answers, and the file behind its apkUrl (baseUrl/update.apk). */
    var appUpdate: AppUpdateInfo? = null
    var apk = ByteArray(0)

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange ->
            val endpoint = exchange.requestURI.path.substringAfterLast('/')
            val parameters = exchange.requestBody.readBytes().decodeToString().split('&').filter { '=' in it }
                .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
            val reply = if (endpoint == "update.apk") apk else synchronized(this@MedikamentenplanServer) {
                try {
                    JSONObject(mapOf("ok" to true) + answer(endpoint, parameters))
                } catch (refusal: Refusal) {
                    JSONObject(mapOf("ok" to false, "error" to refusal.message) + refusal.extra)
                }.toString().toByteArray()
            }
            exchange.sendResponseHeaders(200, reply.size.toLong())
            exchange.responseBody.use { it.write(reply) }
        }
        start()
    }
    val baseUrl = "http://${server.address.address.hostAddress}:${server.address.port}"

    fun stop() = server.stop(0)

    private fun answer(endpoint: String, parameters: Map<String, String>): Map<String, Any?> {
        val now = System.currentTimeMillis() / 1000
        if (endpoint == "register_device.php") {
            val deviceId = UUID.randomUUID().toString()
            tokens[deviceId] = UUID.randomUUID().toString()
            return mapOf("deviceId" to deviceId, "deviceToken" to tokens[deviceId])
        }
        if (endpoint == "app_update.php") {
            val update = appUpdate ?: throw Refusal("Keine Aktualisierung bekannt")
            return mapOf("versionCode" to update.versionCode, "versionName" to update.versionName,
                "apkUrl" to update.apkUrl, "notes" to update.notes, "sha256" to update.sha256)
        }
        val caller = parameters["deviceId"].orEmpty()
        if (tokens[caller] == null || tokens[caller] != parameters["deviceToken"]) throw Refusal("Gerät ist nicht angemeldet")
        val target = parameters["targetDeviceId"].orEmpty()
        val own = connections.getOrPut(caller) { mutableMapOf() }
        return when (endpoint) {
            "register_fcm.php" -> emptyMap<String, Any>().also { installationIds[caller] = parameters.getValue("installationId") }
            "create_code.php" -> {
                val code = generateSequence { "%04d".format((0..9999).random()) }.first { it !in codes }
                codes[code] = caller to now + 600
                mapOf("code" to code, "expiresAt" to now + 600)
            }
            "connect_device.php" -> {
                val (device, expiresAt) = codes.remove(parameters["code"]) ?: throw Refusal("Der Code ist ungültig.")
                if (expiresAt < now) throw Refusal("Der Code ist abgelaufen.")
                own[device] = parameters.getValue("name")
                emptyMap()
            }
            "rename_connection.php", "delete_connection.php" -> {
                if (target !in own) throw Refusal("Verbindung nicht gefunden")
                if (endpoint == "delete_connection.php") own.remove(target) else own[target] = parameters.getValue("name")
                emptyMap()
            }
            "list_connections.php" -> mapOf("connections" to own.map { (id, name) -> mapOf("deviceId" to id, "name" to name) })
            "get_plan.php", "save_plan.php" -> {
                if (target != caller && target !in own) throw Refusal("Keine Verbindung zu diesem Gerät")
                var plan = plans[target] ?: Plan(0, 0, "")
                if (endpoint == "save_plan.php") {
                    if (parameters["expectedRevision"] != plan.revision.toString()) {
                        throw Refusal("Der Plan wurde geändert.", mapOf("conflict" to true, "currentRevision" to plan.revision))
                    }
                    plan = Plan(plan.revision + 1, now, parameters.getValue("alarmsBase64"))
                    plans[target] = plan
                }
                mapOf("targetDeviceId" to target, "revision" to plan.revision, "updatedAt" to plan.updatedAt,
                    "alarmsBase64" to plan.alarmsBase64)
            }
            else -> throw Refusal("Unbekannter Aufruf: $endpoint")
        }
    }
}
