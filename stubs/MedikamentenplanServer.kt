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

/**
 * Answers every request path from in-memory maps: the form-encoded body becomes parameters,
 * update.apk returns the apk bytes as they are, and any other endpoint runs through answer while
 * holding this object's lock and comes back as JSON with ok true, or ok false with the Refusal
 * message and extra fields, always with status 200. Apart from registration and app_update, each
 * call needs the caller's matching deviceToken; codes last 600 seconds, and save_plan needs the
 * current revision.
 */
class MedikamentenplanServer {
    private class Refusal(message: String, val extra: Map<String, Any> = emptyMap()) : Exception(message)

    private val tokens = mutableMapOf<String, String>()
    val installationIds = mutableMapOf<String, String>()
    private val codes = mutableMapOf<String, Pair<String, Long>>()
    private val connections = mutableMapOf<String, MutableMap<String, String>>()
    private val plans = mutableMapOf<String, Map<String, Any>>()
    var appUpdate: AppUpdateInfo? = null
    var apk = ByteArray(0)

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange ->
            val endpoint = exchange.requestURI.path.substringAfterLast('/')
            val parameters = exchange.requestBody.readBytes().decodeToString().split('&').filter { '=' in it }
                .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
            val reply = if (endpoint == "update.apk") apk else synchronized(this@MedikamentenplanServer) {
                try {
                    JSONObject(answer(endpoint, parameters) + ("ok" to true))
                } catch (refusal: Refusal) {
                    JSONObject(refusal.extra + mapOf("ok" to false, "error" to refusal.message))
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
        val caller = parameters["deviceId"].orEmpty()
        val target = parameters["targetDeviceId"].orEmpty()
        val own = connections.getOrPut(caller) { mutableMapOf() }
        when {
            endpoint == "register_device.php" -> UUID.randomUUID().toString().let {
                tokens[it] = UUID.randomUUID().toString()
                return mapOf("deviceId" to it, "deviceToken" to tokens[it])
            }
            endpoint == "app_update.php" -> appUpdate?.run {
                return mapOf("versionCode" to versionCode, "versionName" to versionName, "apkUrl" to apkUrl,
                    "notes" to notes, "sha256" to sha256)
            } ?: throw Refusal("Kein Update bekannt")
            tokens[caller] == null || tokens[caller] != parameters["deviceToken"] -> throw Refusal("Gerät ist nicht angemeldet")
            endpoint.endsWith("_connection.php") && target !in own -> throw Refusal("Verbindung nicht gefunden")
        }
        when (endpoint) {
            "register_fcm.php" -> installationIds[caller] = parameters.getValue("installationId")
            "create_code.php" -> {
                val code = generateSequence { "%04d".format((0..9999).random()) }.first { it !in codes }
                codes[code] = caller to now + 600
                return mapOf("code" to code, "expiresAt" to now + 600)
            }
            "connect_device.php" -> {
                val (device, expiresAt) = codes.remove(parameters["code"]) ?: throw Refusal("Der Code ist ungültig.")
                if (expiresAt < now) throw Refusal("Der Code ist abgelaufen.")
                own[device] = parameters.getValue("name")
            }
            "rename_connection.php" -> own[target] = parameters.getValue("name")
            "delete_connection.php" -> own.remove(target)
            "list_connections.php" -> return mapOf("connections" to own.map { mapOf("deviceId" to it.key, "name" to it.value) })
            "get_plan.php", "save_plan.php" -> {
                if (target != caller && target !in own) throw Refusal("Keine Verbindung zu diesem Gerät")
                val plan = plans[target] ?: mapOf("revision" to 0, "updatedAt" to 0L, "alarmsBase64" to "")
                if (endpoint == "get_plan.php") return plan + ("targetDeviceId" to target)
                val revision = plan["revision"] as Int
                if (parameters["expectedRevision"] != "$revision") {
                    throw Refusal("Der Plan wurde geändert.", mapOf("conflict" to true, "currentRevision" to revision))
                }
                plans[target] = mapOf("revision" to revision + 1, "updatedAt" to now, "alarmsBase64" to parameters["alarmsBase64"]!!)
                return plans.getValue(target)
            }
            else -> throw Refusal("Unbekannter Aufruf: $endpoint")
        }
        return emptyMap()
    }
}
