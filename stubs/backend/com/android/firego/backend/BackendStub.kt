// Stand-in for the FireGo backend (api.php?action=…), which can't be had here: a small HTTP server
// on 127.0.0.1 that serves the actions the app calls, answering from its own state and the catalog
// in stubs/backend/catalog.json, plus the media and images in stubs/backend/media.
package com.android.firego.backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID

class BackendStub(private val dir: File = File("stubs/backend")) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val base = "http://127.0.0.1:${server.address.port}"
    /** What the app's base-URL setting (system property firego.baseUrl) points at. */
    val apiUrl = "$base/movilapp/"
    private val gson = Gson()
    private lateinit var catalog: JsonObject
    private val tokens = mutableMapOf<String, JsonObject>()

    init {
        reset()
        server.createContext("/movilapp/api.php") { ex -> ex.use { api(it) } }
        server.createContext("/media/") { ex -> ex.use { media(it) } }
        server.start()
    }

    /** Back to the catalog as shipped: registered users, removed devices and tokens are forgotten. */
    fun reset() {
        catalog = JsonParser.parseString(File(dir, "catalog.json").readText().replace("{base}", base)).asJsonObject
        tokens.clear()
    }

    /** Makes the update check offer this version. */
    fun publishUpdate(versionCode: Int, versionName: String, force: Boolean) {
        catalog.getAsJsonObject("update").apply {
            addProperty("version_code", versionCode)
            addProperty("version_name", versionName)
            addProperty("force_update", force)
        }
    }

    private val items get() = catalog.getAsJsonArray("items").map { it.asJsonObject }
    private val users get() = catalog.getAsJsonArray("users")

    private fun api(ex: HttpExchange) {
        val query = params(ex.requestURI.rawQuery)
        val body = if (ex.requestMethod == "POST") JsonParser.parseString(ex.requestBody.reader().readText().ifBlank { "{}" }).asJsonObject else JsonObject()
        val user = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.let { tokens[it] }
        val reply: JsonElement? = when (query["action"]) {
            "register" -> register(body)
            "login" -> login(body)
            "profile" -> if (user == null) fail("Sesión no válida") else JsonObject().apply {
                addProperty("success", true)
                add("profile", user.deepCopy().apply { remove("password") })
            }
            "remove_device" -> if (user == null) fail("Sesión no válida") else removeDevice(user, body)
            "home" -> JsonArray().apply {
                catalog.getAsJsonArray("sections").map { it.asJsonObject }.forEach { s ->
                    add(JsonObject().apply {
                        add("id", s["id"]); add("title", s["title"])
                        add("items", JsonArray().apply { s.getAsJsonArray("items").forEach { id -> items.find { it["id"] == id }?.let { add(it) } } })
                    })
                }
            }
            "genres" -> catalog["genres"]
            "category" -> list { it.getAsJsonArray("categories").any { c -> c.asString.equals(query["name"], ignoreCase = true) } }
            "search" -> list { it["title"].asString.contains(query["query"].orEmpty(), ignoreCase = true) }
            "details" -> items.find { it["id"].asString == query["id"] }
            "tv_channels" -> catalog["tv_channels"]
            "check_update" -> catalog["update"]
            else -> null
        }
        send(ex, if (reply == null) 404 else 200, "application/json; charset=utf-8", gson.toJson(reply ?: fail("No encontrado")).toByteArray())
    }

    private fun register(body: JsonObject): JsonObject {
        val email = body["email"]?.asString.orEmpty()
        if (email.isBlank() || body["password"]?.asString.isNullOrEmpty()) return fail("Faltan datos")
        if (users.any { it.asJsonObject["email"].asString.equals(email, ignoreCase = true) }) return fail("El correo ya está registrado")
        users.add(JsonObject().apply {
            addProperty("id", users.maxOf { it.asJsonObject["id"].asInt } + 1)
            addProperty("email", email)
            add("password", body["password"])
            addProperty("name", body["name"]?.asString ?: email.substringBefore('@'))
            addProperty("tv_active", false); addProperty("tv_code", ""); addProperty("max_devices", 0)
            add("tv_devices", JsonArray())
        })
        return ok("Cuenta creada")
    }

    private fun login(body: JsonObject): JsonObject {
        val user = users.map { it.asJsonObject }.find {
            it["email"].asString.equals(body["email"]?.asString, ignoreCase = true) && it["password"] == body["password"]
        } ?: return fail("Correo o contraseña incorrectos")
        val token = UUID.randomUUID().toString()
        tokens[token] = user
        return ok(null).apply { addProperty("token", token) }
    }

    private fun removeDevice(user: JsonObject, body: JsonObject): JsonObject {
        val devices = user.getAsJsonArray("tv_devices")
        val device = devices.find { it.asJsonObject["id"] == body["device_id"] } ?: return fail("Dispositivo no encontrado")
        devices.remove(device)
        return ok("Dispositivo eliminado")
    }

    private fun list(filter: (JsonObject) -> Boolean) = JsonArray().apply { items.filter(filter).forEach { add(it) } }

    private fun ok(message: String?) = JsonObject().apply { addProperty("success", true); addProperty("message", message) }
    private fun fail(message: String) = JsonObject().apply { addProperty("success", false); addProperty("message", message) }

    private fun media(ex: HttpExchange) {
        val file = File(dir, URLDecoder.decode(ex.requestURI.path, "UTF-8").removePrefix("/")).canonicalFile
        if (!file.path.startsWith(File(dir, "media").canonicalPath) || !file.isFile) {
            send(ex, 404, "text/plain", ByteArray(0))
            return
        }
        val type = when (file.extension) {
            "png" -> "image/png"; "mp4" -> "video/mp4"; "ts" -> "video/mp2t"; "vtt" -> "text/vtt"
            "m3u8" -> "application/vnd.apple.mpegurl"; "html" -> "text/html; charset=utf-8"
            else -> "application/octet-stream"
        }
        send(ex, 200, type, file.readBytes())
    }

    private fun send(ex: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.write(bytes)
    }

    private fun params(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.contains('=') }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    companion object {
        /** One server for the whole run: the app's Retrofit client keeps the first base URL it reads. */
        val shared: BackendStub by lazy {
            BackendStub().also { System.setProperty("firego.baseUrl", it.apiUrl) }
        }
    }
}
